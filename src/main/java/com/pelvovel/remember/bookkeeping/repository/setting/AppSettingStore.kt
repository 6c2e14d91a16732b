/*
 * Single top-level AppPreferenceStore instance shared by every file that imports it.
 */
package com.pelvovel.remember.bookkeeping.repository.setting

val appPreferenceStore = AppPreferenceStore()
