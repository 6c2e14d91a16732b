/*
 * Reads typed values from a settings JSON object and uses the key's default when an entry is
 * absent, JSON null or not convertible.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import com.google.gson.JsonObject

class UserSettingV2(private val jsonObject: JsonObject) {

    fun <T> getValue(key: UserSettingKey<T>): T {
        val element = jsonObject[key.key]
        if (element == null || element.isJsonNull) return key.defaultValue
        return key.convertor.fromStore(element) ?: return key.defaultValue
    }

}
