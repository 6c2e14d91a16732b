/*
 * Reads a stored JSON value as a String, giving null for non-primitives or conversion failures.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import com.google.gson.JsonElement

internal class StringValueConvertor : UserSettingValueConvertor<String> {
    override fun fromStore(value: JsonElement): String? {
        return runCatching { if (value.isJsonPrimitive) value.asString else null }.getOrNull()
    }
}
