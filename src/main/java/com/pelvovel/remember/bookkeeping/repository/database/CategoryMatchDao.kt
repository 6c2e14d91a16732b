/*
 * Suspending lookups from a remark string to category and capital names, with overloads with and
 * without an Int type, and one call that stores a remark's category, type and capital name
 * together.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import com.pelvovel.remember.bookkeeping.repository.model.CategoryMatch

interface CategoryMatchDao {

    suspend fun getAllData(): List<CategoryMatch>

    suspend fun getCategoryNameByRemark(remark: String, type: Int):String?

    suspend fun getCapitalNameByRemark(remark: String, type: Int):String?

    suspend fun getCategoryNameByRemark(remark: String):List<String>?

    suspend fun getCapitalNameByRemark(remark: String):List<String>?

    suspend fun inputOrUpdateCategoryNameByRemark(remark:String, categoryName:String, type:Int, capitalName:String)
}
