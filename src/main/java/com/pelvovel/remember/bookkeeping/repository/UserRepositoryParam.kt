/*
 * Bundles the user id with the database file name and version.
 */
package com.pelvovel.remember.bookkeeping.repository

data class UserRepositoryParam(
    val userId: String,
    val dbFileName: String,
    val dbVersion: Int
)
