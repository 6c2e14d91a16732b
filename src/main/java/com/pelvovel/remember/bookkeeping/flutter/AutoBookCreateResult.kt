/*
 * Result that pairs a created book with its categories, grouped under integer keys.
 */
package com.pelvovel.remember.bookkeeping.flutter

import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category

data class AutoBookCreateResult(
    val book: Book,
    val categoryMap: Map<Int, List<Category>>
)
