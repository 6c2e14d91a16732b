/*
 * Serializable wrapper around one category list; the list starts empty but may be set to null.
 */
package com.pelvovel.remember.bookkeeping.bean

import com.pelvovel.remember.bookkeeping.repository.model.Category
import java.io.Serializable

class CategoryListVO:Serializable {
    var itemList: MutableList<Category>? = mutableListOf()
}
