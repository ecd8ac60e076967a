/*
 * main() unpacks each AAR with unpack(), which sends the embedded jars through unjar() into a
 * class folder and copies the resource files aside. Meanwhile it collects the res folders and
 * package names that become aapt's -S and --extra-packages arguments. Main AARs go first, so
 * mainAars can stop a test AAR with the same file name from being unpacked twice. The relative
 * src/main paths are resolved against the working directory, so the step must run from the project
 * root.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (antrun) before compiling: puts the classes of each AAR that Maven
 * resolved on the class path (target/classes, or target/test-classes for test-only AARs),
 * extracts the AARs' resources, compiles them with the app's resources through Debian's aapt into
 * target/resources.ap_ (library R classes into target/generated-sources/r) and writes the
 * test_config.properties that Robolectric reads.
 * Usage: java build/AarPrep.java <target dir> <framework-res.apk>
 */
public class AarPrep {
    /**
     * Matches only a self-closed <id name="x"/>, which unpack rewrites to <item type="id"
     * name="x"/>; an <id> with a body or other attributes stays as it is.
     */
    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches a whole opening attr tag. Only tags naming an android: attribute lose their format,
     * e.g. <attr name="android:textSize" format="dimension"/> becomes <attr
     * name="android:textSize"/>.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        String frameworkRes = args[1];
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path aarDir = target.resolve("aar");
        Set<String> mainAars = new TreeSet<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();

        for (Path aar : list(target.resolve("aar-main"))) {
            mainAars.add(aar.getFileName().toString());
            // E.g. lib.aar unpacks to target/aar/lib.
            Path out = aarDir.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
            unpack(aar, classes, out);
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
            // A main AAR without AndroidManifest.xml makes this throw, which stops the build.
            String manifest = Files.readString(out.resolve("AndroidManifest.xml"));
            Matcher m = PACKAGE.matcher(manifest);
            Path rTxt = out.resolve("R.txt");
            // A package reaches --extra-packages only when the library has a res folder or a
            // non-empty R.txt, so aapt writes R classes only for libraries that have resources.
            if (m.find() && (Files.isDirectory(out.resolve("res")) || (Files.exists(rTxt) && Files.size(rTxt) > 0))) {
                packages.add(m.group(1));
            }
        }
        for (Path aar : list(target.resolve("aar-test"))) {
            if (mainAars.contains(aar.getFileName().toString())) continue;
            // Test AARs yield classes and extracted files only; their res never reaches aapt.
            unpack(aar, testClasses, aarDir.resolve("test-" + aar.getFileName()));
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // With several -S folders aapt takes the first match from left to right, so src/main/res
        // wins over a library resource of the same name. --non-constant-id makes the R fields
        // non-final.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", "src/main/AndroidManifest.xml", "-I", frameworkRes,
                "-S", "src/main/res"));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.addAll(List.of("-A", "src/main/assets", "--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        // A non-zero exit aborts the build before the config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The app keeps its committed R classes; public.xml pins the table to their values.
        Files.deleteIfExists(gen.resolve("com/dorrivan/urecord/R.java"));

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Path base = Path.of("").toAbsolutePath();
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + base.resolve("src/main/assets") + "\n"
                + "android_resource_apk=" + target.toAbsolutePath().resolve("resources.ap_") + "\n"
                + "android_custom_package=com.dorrivan.urecord\n");
    }

    /**
     * A missing directory gives an empty list, and sorting fixes the unpack order and the -S
     * order.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Classes of classes.jar and libs/*.jar go to classDir; res/, assets/ and the manifest to out. */
    static void unpack(Path aar, Path classDir, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                // All jars share classDir, so a class found in two jars ends up as the one copied
                // last.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unjar(in, classDir);
                    }
                } else if (name.startsWith("res/") || name.startsWith("assets/") || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                    Path dest = out.resolve(name);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        // Values XML is read and written back as UTF-8; every other file is copied
                        // byte for byte.
                        if (name.startsWith("res/values") && name.endsWith(".xml")) {
                            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                            xml = ID.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                            // quoteReplacement keeps a $ or backslash inside the tag from being
                            // read as a group reference.
                            xml = ATTR.matcher(xml).replaceAll(a -> Matcher.quoteReplacement(
                                    a.group().contains("name=\"android:") ? FORMAT.matcher(a.group()).replaceAll("") : a.group()));
                            Files.writeString(dest, xml);
                        } else {
                            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static void unjar(InputStream jar, Path classDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.endsWith("module-info.class") || name.equals("META-INF/MANIFEST.MF")) continue;
            Path dest = classDir.resolve(name);
            Files.createDirectories(dest.getParent());
            // Copies only the current entry, because the stream ends where the entry does.
            Files.copy(zin, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
