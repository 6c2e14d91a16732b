/*
 * Reads optional fields from Gson JsonObjects without throwing. getBoolean and getInt return a
 * value only when the key holds a primitive of the matching kind, and preferenceData unwraps a
 * nested "data" object. gson is one shared Gson instance.
 */
package com.pelvovel.remember.bookkeeping.repository

import com.google.gson.Gson
import com.google.gson.JsonObject

val gson = Gson()
/**
 * Returns null for a missing key or a value of another type, never throwing.
 */
fun JsonObject.getBoolean(key:String): Boolean? {
   val element = this[key]
    if (element != null && element.isJsonPrimitive) {
        val primitive = element.asJsonPrimitive
        if (primitive.isBoolean) {
            return primitive.asBoolean
        }
    }
    return null
}
/**
 * Only JSON numbers count here: a string such as "5", a JSON null or a missing key all return
 * null.
 */
fun JsonObject.getInt(key:String): Int? {
    val element = this[key]
    if (element != null && element.isJsonPrimitive) {
        val primitive = element.asJsonPrimitive
        if (primitive.isNumber) {
            return primitive.asInt
        }
    }
    return null
}
/**
 * Unwraps a nested "data" object if present. Otherwise the object itself is used.
 */
fun JsonObject.preferenceData():JsonObject {
    val data = this["data"]
    if (data != null && data.isJsonObject) {
        return data.asJsonObject
    }
    return this
}
