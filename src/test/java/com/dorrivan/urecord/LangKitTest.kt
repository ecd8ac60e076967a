/*
 * Robolectric tests of LangKit against the lang.json asset shipped with the app. Each test builds
 * a variant of that file as JSON text, feeds it to update and reads strings back through
 * getString. restore reloads the shipped file after every test, so LangKit's process-wide state
 * does not leak from one test to the next. The checks cover loading at start, rejection of an
 * update that lacks a default key or holds a malformed later language, and lookups that follow the
 * app locale.
 */
package com.dorrivan.urecord

import android.content.res.Configuration
import com.dorrivan.lang.kit.LangKit
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LangKitTest {
    private val shipped = RuntimeEnvironment.getApplication().assets.open("lang.json").bufferedReader().readText()

    /**
     * lang_list must hold exactly one entry whose locale is default, or single throws; the result
     * is that entry's string object, whose keys every update must keep.
     */
    private fun defaultStrings(json: JSONObject): JSONObject {
        val langs = json.getJSONArray("lang_list")
        return (0 until langs.length()).map { langs.getJSONObject(it) }
            .single { it.getString("locale") == "default" }.getJSONObject("string")
    }

    /** The shipped file with its default strings changed by [edit]. */
    private fun edited(edit: JSONObject.() -> Unit): String =
        JSONObject(shipped).also { defaultStrings(it).edit() }.toString()

    /** The shipped file, edited by [edit], with the language [lang] added. */
    private fun withLang(lang: String, edit: JSONObject.() -> Unit = {}): String =
        JSONObject(edited(edit)).also { it.getJSONArray("lang_list").put(JSONObject(lang)) }.toString()

    /** update also parses in background threads; give them time to finish. */
    private fun update(source: String) {
        LangKit.update(source)
        Thread.sleep(500)
    }

    @After
    fun restore() = update(shipped)

    @Test
    fun loadsTheShippedFileAtStart() {
        val strings = defaultStrings(JSONObject(shipped))
        assertEquals(strings.getString("option_completed"), LangKit.getString("option_completed"))
        assertThrows(NoSuchElementException::class.java) { LangKit.getString("no_such_key") }
        // A path load is taken only while nothing is loaded; a missing file gives LangKit's message.
        val resource = LangKit::class.java.getDeclaredField("resource").apply { isAccessible = true }
        val loaded = resource.get(LangKit)
        resource.set(LangKit, null)
        try {
            val e = assertThrows(Exception::class.java) { LangKit.loadByPath("/no/such/lang.json") }
            assertEquals("load language fail,please check path: /no/such/lang.json", e.message)
        } finally {
            resource.set(LangKit, loaded)
        }
    }

    @Test
    fun updateNeedsEveryDefaultKey() {
        val before = LangKit.getString("app_name")
        // Removing app_name rejects the whole file, so the confirm change made in the same edit is
        // not applied either.
        update(edited { remove("app_name"); put("confirm", "Confirm (new)") })
        assertEquals(before, LangKit.getString("app_name"))
        assertNotEquals("Confirm (new)", LangKit.getString("confirm"))

        // With every default key present, the same change goes through.
        update(edited { put("confirm", "Confirm (new)") })
        assertEquals("Confirm (new)", LangKit.getString("confirm"))
    }

    @Test
    fun updateChecksTheLanguagesAfterDefault() {
        // Under en-US, "fr" ranks after default: a malformed section there rejects the whole
        // file, and no thread fails on it.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // A failure on the parsing threads would reach this handler, so an empty list shows that
        // none happened.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            update(withLang("""{"locale":"fr","string_array":{"share":"Partager"}}""") { put("confirm", "Confirm (new)") })
            assertNotEquals("Confirm (new)", LangKit.getString("confirm"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun lookupsFollowTheAppLanguage() {
        update(withLang("""{"locale":"fr","string":{"confirm":"Confirmer"}}"""))
        val res = RuntimeEnvironment.getApplication().resources
        val before = Configuration(res.configuration)
        // Only the app's resources configuration changes; getString picks the French string from
        // it, and the old configuration is put back in finally.
        res.updateConfiguration(Configuration(before).apply { setLocale(Locale.FRENCH) }, res.displayMetrics)
        try {
            assertEquals("Confirmer", LangKit.getString("confirm"))
        } finally {
            res.updateConfiguration(before, res.displayMetrics)
        }
    }
}
