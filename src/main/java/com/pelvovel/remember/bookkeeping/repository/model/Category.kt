/*
 * Describes a bookkeeping category whose child list holds nested categories and can be changed in
 * place. order defaults to -1.
 */
package com.pelvovel.remember.bookkeeping.repository.model

data class Category(
    val id: String = "",
    val bookId: String = "",
    val parentId: String = "",
    val type: Int = 0,
    val name: String = "",
    val icon: String = "",
    val iconColor: String = "",
    val order: Long = -1L,
    val child: MutableList<Category> = ArrayList()
)
