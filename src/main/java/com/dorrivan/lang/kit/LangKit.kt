/*
 * Loads a JSON language file into one in-memory resource and answers string, string-array and
 * int-array lookups from it, walking the languages ranked by how close each locale is to the app
 * language. loadByAssets or loadByPath must run first; until then every lookup throws
 * NoSuchElementException because the ranked list is empty. parseLangResource builds the languages
 * up to "default" at once and the rest on a background thread. getSortLangList caches the ranked
 * list per resource in sortLangMap until the app language changes. update swaps in a new resource
 * only after checkStruct and checkKeys pass, then clears that cache.
 */
package com.dorrivan.lang.kit

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ResourceUtils
import com.google.gson.reflect.TypeToken
import java.util.Locale
import java.util.NoSuchElementException
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

object LangKit {
    /**
     * Volatile so that the unlocked reads in getSortLangList, update and the load methods see a
     * resource set on another thread.
     */
    @Volatile
    private var resource: LangResource? = null
    /**
     * App language for which the cached ranking was last built; getSortLangList re-ranks when the
     * current app language differs from it.
     */
    private var currLocale = LanguageUtils.getAppContextLanguage()
    /**
     * Ranked language list per loaded resource; update clears it, and the background build in
     * parseLangResource overwrites the entry for its resource with the full list.
     */
    private val sortLangMap = ConcurrentHashMap<LangResource, List<Lang>>()

    /**
     * 加载资源文件
     */
    fun loadByAssets(assetsFilePath: String) {
        val start = System.currentTimeMillis()
        // Only the first successful load takes effect; later calls return at once, so new content
        // has to go through update.
        if (resource != null) return
        val source = ResourceUtils.readAssets2String(assetsFilePath)
        // An empty asset string is rejected here before parsing, so the error below only concerns
        // the JSON layout.
        if (source.isEmpty()) throw Exception("load language fail,please check assets://$assetsFilePath")
        try {
            this.resource = parseLangResource(source)
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception("load language fail,please check format")
        }
        LogUtils.d("加载语言耗时=========", System.currentTimeMillis() - start)
    }

    /**
     * 加载地址资源
     */
    @Throws(Exception::class)
    fun loadByPath(path: String) {
        if (resource != null) return
        val source = FileIOUtils.readFile2String(path)
        if (source.isNullOrEmpty()) throw Exception("load language fail,please check path: $path")
        // checkStruct parses every entry with full set, so a malformed entry ranked after
        // "default", which the preload skips, fails here before resource is set.
        if (!checkStruct(source)) throw Exception("load language fail,please check format")
        this.resource = parseLangResource(source)
    }

    /**
     * 获取string资源
     */
    fun getString(key: String): String {
        // Languages are visited in ranked order, so the best-matching language that defines key
        // wins and default answers for keys the closer ones lack; a key present with a null value
        // yields an empty string instead of falling through.
        for (source in getSortLangList()) {
            if (key in source.string.keys) {
                return source.string[key] ?: ""
            }
        }
        // Reached when no language defines key, and also whenever no resource has been loaded.
        throw NoSuchElementException("没有找到名为${key}的资源")
    }

    /**
     * 获取string_array资源
     */
    fun getStringArray(key: String): Array<String> {
        // Same ranked walk as getString over the string_array sections; getStringList returns the
        // same entry as a List instead of a new array.
        for (source in getSortLangList()) {
            if (key in source.stringArray.keys) {
                return source.stringArray[key]?.toTypedArray() ?: emptyArray()
            }
        }
        throw NoSuchElementException("没有找到名为${key}的资源")
    }

    /**
     * 获取string_array资源
     */
    fun getStringList(key: String): List<String> {
        for (source in getSortLangList()) {
            if (key in source.stringArray.keys) {
                return source.stringArray[key] ?: emptyList()
            }
        }
        throw NoSuchElementException("没有找到名为${key}的资源")
    }

    /**
     * 获取int_array资源
     */
    fun getIntArray(key: String): IntArray {
        // Same ranked walk over the int_array sections, with the list unboxed into a primitive
        // IntArray.
        for (source in getSortLangList()) {
            if (key in source.intArray.keys) {
                return source.intArray[key]?.toIntArray() ?: IntArray(0)
            }
        }
        throw NoSuchElementException("没有找到名为${key}的资源")
    }

    /**
     * 获取int_array资源
     */
    fun getIntList(key: String): List<Int> {
        for (source in getSortLangList()) {
            if (key in source.intArray.keys) {
                return source.intArray[key] ?: emptyList()
            }
        }
        throw NoSuchElementException("没有找到名为${key}的资源")
    }

    /**
     * 更新语言
     */
    @Throws(JSONException::class)
    fun update(source: String) {
        // Without a loaded resource there is nothing to compare against, so the update is dropped;
        // every rejection below also returns without throwing.
        val oldSource = resource ?: return
        if (!checkStruct(source)) return
        // Parsed with full set, so checkKeys sees every language and not only the preload.
        val newSource = parseLangResource(source, true)
        if (!checkKeys(oldSource, newSource)) return
        synchronized(this) {
            this.resource = newSource
            // Clearing the cache makes the next lookup rank the new languages instead of returning
            // the old list.
            sortLangMap.clear()
            LogUtils.i("lang-update success")
        }
    }

    /**
     * 检查版本安全性
     */
    fun checkUpdateSafe(old: String, latest: String) {}

    /**
     * 检查结构
     */
    private fun checkStruct(source: String): Boolean {
        try {
            // The parsed result is discarded; any exception, such as a missing default entry or a
            // version that is not a number, turns into false.
            parseLangResource(source, true)
            return true
        } catch (e: Exception) {
            LogUtils.a("check-解构异常", e.localizedMessage)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Accepts the new resource only when both have a default entry and no repeated locale, the new
     * default keeps every key of the old default in each of the three sections, no language has a
     * key the new default lacks, and every array matches the length of the default's array under
     * that key. Keys may be added but not removed: old default string keys {a, b} pass against new
     * {a, b, c} but fail against new {a}, logging [b].
     */
    private fun checkKeys(oldResource: LangResource, newResource: LangResource): Boolean {
        val oldLangNum = oldResource.langList.size
        val newLangNum = newResource.langList.size
        val oldDefaultLang = oldResource.langList.firstOrNull {
            it.locale == "default"
        }
        val newDefaultLang = newResource.langList.firstOrNull {
            it.locale == "default"
        }
        if (oldDefaultLang == null || newDefaultLang == null) {
            LogUtils.a("check-lang", "缺少默认语言<default>")
            return false
        }
        // Repeats show up as fewer groups than entries: [default, en, en] gives 3 entries but 2
        // keys and is rejected.
        val oldLocales = oldResource.langList.groupBy { it.locale }
        val newLocales = newResource.langList.groupBy { it.locale }
        if (oldLangNum != oldLocales.keys.size
                || newLangNum != newLocales.keys.size) {
            LogUtils.a("check-lang", "语言locale有重复,请检查")
            return false
        }
        val oldDefaultLangStringKeys = oldDefaultLang.string.keys
        val oldDefaultLangStringArrayKeys = oldDefaultLang.stringArray.keys
        val oldDefaultLangIntArrayKeys = oldDefaultLang.intArray.keys
        val newDefaultLangStringKeys = newDefaultLang.string.keys
        val newDefaultLangStringArrayKeys = newDefaultLang.stringArray.keys
        val newDefaultLangIntArrayKeys = newDefaultLang.intArray.keys
        //新加key
        if (newDefaultLangStringKeys.containsAll(oldDefaultLangStringKeys)) {
        } else {
            LogUtils.a(
                "check-lang",
                "string资源key有缺失:" + (oldDefaultLangStringKeys - newDefaultLangStringKeys)
            )
            return false
        }
        if (newDefaultLangStringArrayKeys.containsAll(oldDefaultLangStringArrayKeys)) {
        } else {
            LogUtils.a(
                "check-lang",
                "string_array资源key有缺失:" + (oldDefaultLangStringArrayKeys - newDefaultLangStringArrayKeys)
            )
            return false
        }
        if (newDefaultLangIntArrayKeys.containsAll(oldDefaultLangIntArrayKeys)) {
        } else {
            LogUtils.a(
                "check-lang",
                "int_array资源key有缺失:" + (oldDefaultLangIntArrayKeys - newDefaultLangIntArrayKeys)
            )
            return false
        }
        //其他语言有缺失或者多余key
        for (lang in newResource.langList) {
            if (newDefaultLangStringKeys.containsAll(lang.string.keys)) {
            } else {
                LogUtils.a("check-lang", "${lang.locale}--默认string->key有缺失", lang.string.keys - newDefaultLangStringKeys)
                return false
            }
            if (newDefaultLangStringArrayKeys.containsAll(lang.stringArray.keys)) {
            } else {
                LogUtils.a(
                    "check-lang",
                    "${lang.locale}--默认string_array->key有缺失", lang.stringArray.keys - newDefaultLangStringArrayKeys
                )
                return false
            }
            if (newDefaultLangIntArrayKeys.containsAll(lang.intArray.keys)) {
            } else {
                LogUtils.a(
                    "check-lang",
                    "${lang.locale}--默认int_array->key有缺失", lang.intArray.keys - newDefaultLangIntArrayKeys
                )
                return false
            }
            //string_array，int_array数组大小
            lang.stringArray.entries.forEach {
                // Each array must have as many items as the default's array under the same key; en
                // with 3 items against a default with 4 is rejected.
                val defaultArray = newDefaultLang.stringArray[it.key]
                val currArray = it.value
                if (defaultArray == null
                        || currArray.size != defaultArray.size) {
                    LogUtils.a("check-lang", "string_array数组长度异常", "${newDefaultLang.locale}-${defaultArray}", "${lang.locale}-${currArray}")
                    return false
                }
            }
            lang.intArray.entries.forEach {
                val defaultArray = newDefaultLang.intArray[it.key]
                val currArray = it.value
                if (defaultArray == null
                        || currArray.size != defaultArray.size) {
                    LogUtils.a("check-lang", "int_array数组长度异常", "${newDefaultLang.locale}-${defaultArray}", "${lang.locale}-${currArray}")
                    return false
                }
            }
        }
        return true
    }

    /**
     * 获取 sortList
     */
    internal fun getSortLangList(): List<Lang> {
        // With no resource, the empty list makes every getter throw NoSuchElementException.
        val langResource = resource ?: return emptyList()
        val cacheList = sortLangMap[langResource]
        // Fast path without the lock: the cached ranking is reused while the app language is
        // unchanged.
        if (currLocale == LanguageUtils.getAppContextLanguage() && cacheList != null) {
            return cacheList
        }
        synchronized(this) {
            val sysLang = LanguageUtils.getAppContextLanguage()
            // Languages are ranked against the app language: 100 for an exact tag match, 90 for the
            // same language and country, 50 for the same language, 40 for the same country.
            // "default" is 0 and anything else is -100.
            val langList = langResource.langList.sortedByDescending { lang ->
                if (lang.locale == "default") return@sortedByDescending 0
                // sortedByDescending is stable, so languages with equal scores, such as two
                // unmatched ones at -100, keep their file order.
                val convertLang = convert2Locale(lang.locale)
                when {
                    convertLang.toLanguageTag() == sysLang.toLanguageTag() -> 100
                    convertLang.language == sysLang.language
                            && convertLang.country == sysLang.country -> 90
                    convertLang.language == sysLang.language -> 50
                    convertLang.country == sysLang.country -> 40
                    else -> -100
                }
            }
            // Recording the language together with the list lets the fast path skip the lock until
            // the app language changes or update clears the cache.
            currLocale = LanguageUtils.getAppContextLanguage()
            sortLangMap[langResource] = langList
            LogUtils.a("cache解析--${langList.size}", langList.map { it.locale })
            return langList
        }
    }

    /**
     * 转locale from string
     */
    internal fun convert2Locale(localeTag: String): Locale {
        // Tags are split on hyphens: en gives language en, en-US gives language en and country US,
        // and a three-part tag such as zh-Hans-CN gives language zh, country CN and variant Hans;
        // longer tags are passed whole as the language.
        val splits = localeTag.split("-")
        return when (splits.size) {
            1 -> Locale(splits[0])
            2 -> Locale(splits[0], splits[1])
            3 -> Locale(splits[0], splits[2], splits[1])
            else -> Locale(localeTag)
        }
    }

    @Throws(JSONException::class)
    private fun parseLangResource(json: String, full: Boolean = false): LangResource {
        // Throws JSONException if tag, version or lang_list is missing or of the wrong type; each
        // entry must also carry a locale string, while its three sections are optional.
        val jSourceObj = JSONObject(json)
        val tag = jSourceObj.getString("tag")
        LogUtils.i("解析-tag", tag)
        val version = jSourceObj.getInt("version")
        LogUtils.i("解析-version", version)
        val jArray = jSourceObj.getJSONArray("lang_list")
        val jList = mutableListOf<JSONObject>()
        for (index in 0 until jArray.length()) {
            jArray.getJSONObject(index)?.let { jList.add(it) }
        }
        // The app language at parse time fixes the order of both the preload and the background
        // list.
        val sysLang = LanguageUtils.getAppContextLanguage()
        // best match for the app language first, unmatched ones after <default>
        val pre_jList = jList.sortedByDescending { jObj ->
            val localeTag = jObj.getString("locale")
            if (localeTag == "default") return@sortedByDescending 0
            val convertLang = convert2Locale(localeTag)
            when {
                convertLang.toLanguageTag() == sysLang.toLanguageTag() -> 100
                convertLang.language == sysLang.language
                        && convertLang.country == sysLang.country -> 90
                convertLang.language == sysLang.language -> 50
                convertLang.country == sysLang.country -> 40
                else -> -100
            }
        }
        LogUtils.i("pre解析,Lang数量--${jList.size}")
        // Searched after sorting, so defaultIndex equals the number of entries ranked above
        // default.
        val defaultIndex = pre_jList.indexOfFirst {
            it.getString("locale") == "default"
        }
        if (defaultIndex == -1) {
            throw NoSuchElementException("缺少默认语言<default>")
        }
        // Only entries up to and including "default" are built now, unless full is set (the checks
        // of checkStruct and update must see every language). With an app language of zh-CN and
        // a list of [en, zh-TW, default, zh-CN], the scores are en -100, zh-TW 50, default 0 and
        // zh-CN 100. The preload is therefore [zh-CN, zh-TW, default].
        val preLoadList = pre_jList
                .take(if (full) pre_jList.size else defaultIndex + 1).map {
                    val locale = it.getString("locale")
                    // A missing section becomes an empty object, so Gson yields an empty map and
                    // the non-null assertions below hold.
                    var jsonString = (it.optJSONObject("string") ?: JSONObject("{}")).toString()
                    val string = GsonUtils.fromJson<Map<String, String>?>(jsonString, object : TypeToken<Map<String, String>>() {}.type)
                    jsonString = (it.optJSONObject("string_array") ?: JSONObject("{}")).toString()
                    val stringArray = GsonUtils.fromJson<Map<String, List<String>>?>(jsonString, object : TypeToken<Map<String, List<String>>>() {}.type)
                    jsonString = (it.optJSONObject("int_array") ?: JSONObject("{}")).toString()
                    val intArray = GsonUtils.fromJson<Map<String, List<Int>>?>(jsonString, object : TypeToken<Map<String, List<Int>>>() {}.type)
                    // The Lang constructor takes int_array before string_array.
                    Lang(locale, string!!, intArray!!, stringArray!!)
                }
        // Builds the full list in the background, unless full already built it. When it finishes,
        // it sets that list on the resource returned here and stores it in the sort cache, so a
        // file that update rejects never reaches the current resource.
        val langResource = LangResource(tag, version, preLoadList)
        // The thread repeats the preload's mapping over every entry in the same ranked order; its
        // write of langList and the cache entry locks this object, as update and getSortLangList
        // do.
        if (!full) Thread {
            val langList = pre_jList
                .map {
                    val locale = it.getString("locale")
                    var jsonString = (it.optJSONObject("string") ?: JSONObject("{}")).toString()
                    val string = GsonUtils.fromJson<Map<String, String>?>(jsonString, object : TypeToken<Map<String, String>>() {}.type)
                    jsonString = (it.optJSONObject("string_array") ?: JSONObject("{}")).toString()
                    val stringArray = GsonUtils.fromJson<Map<String, List<String>>?>(jsonString, object : TypeToken<Map<String, List<String>>>() {}.type)
                    jsonString = (it.optJSONObject("int_array") ?: JSONObject("{}")).toString()
                    val intArray = GsonUtils.fromJson<Map<String, List<Int>>?>(jsonString, object : TypeToken<Map<String, List<Int>>>() {}.type)
                    Lang(locale, string!!, intArray!!, stringArray!!)
                }
            synchronized(this) {
                langResource.let {
                    it.langList = langList
                    sortLangMap[it] = langList
                }
            }
        }.start()
        // Logs only the preloaded locales; the full list may still be building when this returns.
        LogUtils.i("pre解析,预加载," + preLoadList.map { it.locale })
        return langResource
    }
}
