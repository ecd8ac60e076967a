package com.dorrivan.lang.kit

/**
 * A parsed language file. Not a data class: LangKit caches the sorted list per instance, so two
 * files with equal content must stay different keys.
 */
class LangResource(val tag: String, val version: Int, var langList: List<Lang>)
