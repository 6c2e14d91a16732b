package com.pelvovel.remember.bookkeeping.repository

/**
 * Returns a String for the given user id. It is registered once through
 * setFlutterDatabaseInitialization.
 */
interface FlutterDatabaseInitialization {
    suspend fun initialization(userId:String): String
}
