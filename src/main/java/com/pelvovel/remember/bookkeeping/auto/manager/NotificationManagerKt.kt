@file:JvmName("NotificationManagerKt")

package com.pelvovel.remember.bookkeeping.auto.manager

/**
 * This extra tells the launched activity which notification entry opened it: button or body.
 */
const val KEY_ACTION_TYPE = "actionType"
const val ACTION_ADD_TRANSACTION = 1
const val ACTION_MAIN = 2
