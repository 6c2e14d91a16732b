/*
 * Thrown by getFlutterDatabaseInitialization when no implementation has been registered yet.
 */
package com.pelvovel.remember.bookkeeping.repository

class FlutterDatabaseInitializationException(message:String): Exception(message)
