/*
 * Suspending category lookups, most scoped by book id and an Int type, plus an unscoped list of
 * every category; single-item lookups return a nullable Category.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import com.pelvovel.remember.bookkeeping.repository.model.Category

interface CategoryDao {

    suspend fun getCategoryList(bookId:String,type: Int): List<Category>

    suspend fun getAllCategoryList(): List<Category>

    suspend fun getCategory(id: String): Category?

    suspend fun getCategoryByName(bookId: String,name: String, type: Int): Category?

    suspend fun getFirstCategory(bookId:String,categoryType: Int): Category?
}
