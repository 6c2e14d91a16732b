/*
 * Pairs an SQL string with positional arguments in the order of its ? placeholders.
 */
package com.pelvovel.remember.bookkeeping.repository.database.model

data class DBStatement(val sql: String, val arguments: List<Any>)
