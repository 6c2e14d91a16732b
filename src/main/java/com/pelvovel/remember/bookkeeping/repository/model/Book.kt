package com.pelvovel.remember.bookkeeping.repository.model

/**
 * A row of the book table: its id and its name.
 */
data class Book(
    val id: String = "",
    val name: String = ""
)
