/*
 * Holds one locale's translations: keyed strings, int arrays and string arrays, each in its own
 * map.
 */
package com.dorrivan.lang.kit

data class Lang(
    val locale: String,
    val string: Map<String, String>,
    val intArray: Map<String, List<Int>>,
    val stringArray: Map<String, List<String>>
)
