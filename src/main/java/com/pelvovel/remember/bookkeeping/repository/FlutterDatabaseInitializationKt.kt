@file:JvmName("FlutterDatabaseInitializationKt")

package com.pelvovel.remember.bookkeeping.repository

private var _flutterDatabaseInitialization: FlutterDatabaseInitialization? = null
/**
 * Set-once: a second call throws instead of replacing the registered instance.
 */
@Throws(FlutterDatabaseInitializationException::class)
fun setFlutterDatabaseInitialization(value: FlutterDatabaseInitialization) {
    if(_flutterDatabaseInitialization != null) {
        throw FlutterDatabaseInitializationException("init")
    } else {
        _flutterDatabaseInitialization = value
    }
}
fun getFlutterDatabaseInitialization(): FlutterDatabaseInitialization {
    // Throws until a value has been registered.
    return _flutterDatabaseInitialization ?: throw FlutterDatabaseInitializationException("Not init")
}
