/*
 * Turns one stored JSON value into a setting's type; a null result means the default is used.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import com.google.gson.JsonElement

interface UserSettingValueConvertor<T> {
    fun fromStore(value: JsonElement): T?
}
