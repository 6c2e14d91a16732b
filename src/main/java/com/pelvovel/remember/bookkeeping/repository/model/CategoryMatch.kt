/*
 * Holds a category name, remark and type, and converts it to and from the string-keyed maps
 * exchanged with Flutter. fromFlutter casts each key, so a missing or wrongly typed value throws.
 */
package com.pelvovel.remember.bookkeeping.repository.model

data class CategoryMatch(var categoryName: String, var remark: String, var type: Int) {

    fun toFlutterData(): Map<String, Any?> {
        return hashMapOf(
                "categoryName" to categoryName,
                "remark" to remark,
                "type" to type,
        )
    }

    companion object {
        fun fromFlutter(value: Map<*, *>): CategoryMatch {
            val categoryName = value["categoryName"] as String
            val remark = value["remark"] as String
            val type = value["type"] as Int
            return CategoryMatch(categoryName, remark, type)
        }
    }
}
