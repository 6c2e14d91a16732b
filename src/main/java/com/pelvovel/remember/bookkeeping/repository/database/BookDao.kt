/*
 * Suspending book data access: list books, fetch the first or one by id as a nullable Book, or
 * insert a named book with categories grouped by Int.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category

interface BookDao {

    suspend fun getBookList(): List<Book>

    suspend fun getFirstBook(): Book?

    suspend fun getBook(id: String): Book?

    suspend fun insertBookWithDefaultCategories(name: String): Pair<Book, Map<Int, List<Category>>>
}
