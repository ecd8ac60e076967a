package com.dorrivan.urecord

import android.content.pm.ApplicationInfo
import android.os.Environment
import com.dorrivan.lib.updater.net.model.AppInfo
import java.io.File
import java.lang.reflect.Proxy
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdaterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val apk = "fake apk bytes".toByteArray()

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    @Before
    fun mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    /** An AppInfo whose download (holding [bytes]) is already in place. */
    private fun downloaded(md5: String, bytes: ByteArray = apk): AppInfo {
        val info = AppInfo(md5, "http://updates.example/urecord.apk", "2", "1.1")
        File(info.path()).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        assertTrue(info.isDownload())
        return info
    }

    private fun checkMd5(info: AppInfo): Boolean? {
        var result: Boolean? = null
        val done = CountDownLatch(1)
        info.checkMd5 { result = it; done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        return result
    }

    // ---- AppInfo ----

    @Test
    fun checkMd5KeepsMatchingFileAndDeletesOther() {
        val good = downloaded(md5(apk).uppercase())
        assertEquals(true, checkMd5(good))
        assertTrue(good.isDownload())

        val bad = downloaded(md5("other".toByteArray()))
        assertEquals(false, checkMd5(bad))
        val end = System.currentTimeMillis() + 5_000
        while (bad.isDownload() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertFalse(bad.isDownload())
    }

    @Test
    fun systemAppInstallsThroughPackageInstallerSession() {
        val pm = app.packageManager
        shadowOf(pm).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            .apply { flags = flags or ApplicationInfo.FLAG_SYSTEM }
        downloaded(md5(apk)).install()

        assertEquals(1, pm.packageInstaller.allSessions.size)
        // Robolectric answers a commit through the session's status receiver.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.dorrivan.urecord.SILENT_INSTALL" })
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun otherAppAsksTheUserToInstall() {
        downloaded(md5(apk)).install()

        assertTrue(app.packageManager.packageInstaller.allSessions.isEmpty())
        val started = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", started.type)
    }

    // ---- request signing ----

    /** Runs the interceptor on [url] and returns the request it passed on. */
    private fun sent(interceptor: Interceptor, url: String): Request {
        val request = Request.Builder().url(url).build()
        var out: Request? = null
        val chain = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Interceptor.Chain::class.java)) { _, m, args ->
            when (m.name) {
                "request" -> request
                "proceed" -> {
                    out = args[0] as Request
                    Response.Builder().request(out!!).protocol(Protocol.HTTP_1_1).code(200).message("OK").build()
                }
                else -> throw UnsupportedOperationException(m.name)
            }
        } as Interceptor.Chain
        interceptor.intercept(chain)
        return out!!
    }

    @Test
    fun bothInterceptorsSignTheSortedQuery() {
        val url = "http://api.example/share?mac=FF%3A01&b=2&a=1"
        val expected = md5("a=1&b=2&mac=FF:01&key=YOUR_SIGN_KEY".toByteArray())
        for (interceptor in listOf(
            com.dorrivan.urecord.net.BasicInterceptor(),
            com.dorrivan.lib.updater.net.BasicInterceptor()
        )) {
            val out = sent(interceptor, url).url
            assertEquals(expected, out.queryParameter("sign"))
            assertEquals("FF:01", out.queryParameter("mac"))
            assertEquals(listOf("mac", "b", "a", "sign"), (0 until out.querySize).map { out.queryParameterName(it) })
        }
    }
}
