/*
 * Looks up keys one by one in a string map and skips any key that is absent. Found values come
 * back as a list in key order, as a sub-map, or as the first match only.
 */
package com.pelvovel.remember.bookkeeping.auto.utils

import java.util.HashMap

fun Map<String, String>.takeValues(keys: Iterable<String>): List<String> {
    val result = mutableListOf<String>()
    // A key repeated in keys adds its value again, so the list can hold duplicates.
    for (key in keys) {
        this[key]?.let { result.add(it) }
    }
    return result
}

fun Map<String, String>.take(keys: Iterable<String>): Map<String, String> {
    val result = HashMap<String, String>()
    for (key in keys) {
        this[key]?.let { result[key] = it }
    }
    return result
}

/**
 * 获取第一个非空的value
 */
fun Map<String, String>.takeOneValue(keys: Iterable<String>): String? {
    for (key in keys) {
        this[key]?.let { return it }
    }
    return null
}
