package com.pelvovel.remember.bookkeeping.repository

/**
 * Returns a String for the given user id. It is registered once through
 * setFlutterDatabaseInitialization.
 */
interface FlutterDatabaseInitialization {
    suspend fun initialization(userId:String): String
}

private var _flutterDatabaseInitialization: FlutterDatabaseInitialization? = null
/**
 * Each MainPlugin registers itself here: the one of the newest engine replaces the previous one
 * (an activity started again in the same process makes a new engine and plug-in).
 */
fun setFlutterDatabaseInitialization(value: FlutterDatabaseInitialization) {
    _flutterDatabaseInitialization = value
}
fun getFlutterDatabaseInitialization(): FlutterDatabaseInitialization {
    // Throws until a value has been registered.
    return _flutterDatabaseInitialization ?: throw FlutterDatabaseInitializationException("Not init")
}
