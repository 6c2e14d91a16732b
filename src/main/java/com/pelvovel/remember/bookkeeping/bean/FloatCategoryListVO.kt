/*
 * Serializable state holding several category lists, plus a selected position, a theme value and
 * the chosen category.
 */
package com.pelvovel.remember.bookkeeping.bean

import com.pelvovel.remember.bookkeeping.repository.model.Category
import java.io.Serializable

class FloatCategoryListVO:Serializable {
    var selectPos: Int = 0
    var theme: Int = 0
    var list: ArrayList<CategoryListVO> = arrayListOf()
    var selectCategoryItem: Category? = null
}
