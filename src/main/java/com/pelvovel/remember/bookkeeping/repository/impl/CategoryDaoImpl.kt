/*
 * Reads categories from the SQLite "category" table through an open helper from
 * UserSqliteOpenHelperProvider and maps each cursor row into a Category. The two list queries
 * return a two-level tree. SQL puts top-level rows (empty parent_id) before child rows, then
 * Kotlin code attaches each child to its parent and sorts both levels by category_order. The
 * single-row lookups pass the cursor to the getOne extension with a mapping lambda and fill only
 * the columns their SELECT names. Every query skips rows whose deleted flag is not 0.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import com.pelvovel.remember.bookkeeping.repository.database.CategoryDao
import com.pelvovel.remember.bookkeeping.repository.getOne
import com.pelvovel.remember.bookkeeping.repository.model.Category

class CategoryDaoImpl(
    private val openHelperProvider: UserSqliteOpenHelperProvider
) : CategoryDao {

    /**
     * Returns every non-deleted category across all books as top-level categories with their
     * children attached. book_id is read, so each Category keeps its book.
     */
    override suspend fun getAllCategoryList(): List<Category> {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
            SELECT id,parent_id,name,parent_id,icon,icon_color,type,category_order,book_id FROM category WHERE deleted=0 ORDER BY parent_id!='' ASC 
        """.trimIndent(),
                arrayOf()
            ).use { cursor ->
                with(cursor) {
                    // Any failure while reading rows, such as a column missing under
                    // getColumnIndexOrThrow, is rethrown as a RuntimeException with the original
                    // as its cause. use still closes the cursor.
                    try {
                        val rows = arrayListOf<Category>()
                        while (moveToNext()) {
                            rows.add(
                                Category(
                                    id = getString(getColumnIndexOrThrow("id")),
                                    type = getInt(getColumnIndexOrThrow("type")),
                                    name = getString(getColumnIndexOrThrow("name")),
                                    icon = getString(getColumnIndexOrThrow("icon")),
                                    parentId = getString(getColumnIndexOrThrow("parent_id")),
                                    order = getLong(getColumnIndexOrThrow("category_order")),
                                    iconColor = getString(getColumnIndexOrThrow("icon_color")),
                                    bookId = getString(getColumnIndexOrThrow("book_id")),
                                )
                            )
                        }
                        rows
                    } catch (e: Throwable) {
                        throw RuntimeException("toList throw exception:" + e.message, e)
                    }
                }
            }.let { list ->
                // Rows are ordered top-level first; children are attached to their parents afterwards.
                val top = arrayListOf<Category>()
                // Indexes top-level categories by id, so a child's parent is found in one lookup.
                val maps = mutableMapOf<String, Category>()
                // Ends as the count of leading top-level rows, which is where the child rows start
                // in the list.
                var index = 0

                // ORDER BY parent_id!='' evaluates to 0 for top-level rows and 1 for children, so
                // all top-level rows come first. This loop stops at the first child row.
                for (item in list) {
                    if (item.parentId == "") {
                        index++
                        maps[item.id] = item
                        top.add(item)
                    } else {
                        break
                    }
                }

                // Example: rows [A(order 2), B(order 1), C(parent A, order 5), D(parent A, order
                // 3)] leave index at 2, so this loop visits C and D and adds both to A's children.
                for (i in index until list.size) {
                    val item = list[i]
                    // Given the SQL ordering, no top-level row follows a child row, so this break
                    // only guards that boundary.
                    if (item.parentId == "") {
                        break
                    }
                    // A child is dropped from the result if its parent_id matches no top-level id
                    // here or its parent's child list is null.
                    maps[item.parentId]?.child?.add(item)
                }

                // The SQL orders only by the top-level/child split, so order within each level is
                // set here. In the example, A's children become [D, C].
                top.forEach {
                    it.child?.sortBy { row -> row.order }
                }
                // Sorts the top level by category_order; in the example the result is [B, A].
                top.sortBy {
                    it.order
                }
                return@let top
            }
        }
    }

    /**
     * Builds the same tree as getAllCategoryList, limited to one book and one type. book_id is not
     * selected, so the returned Category objects do not carry it.
     */
    override suspend fun getCategoryList(bookId: String, type: Int): List<Category> {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
            SELECT id,parent_id,name,parent_id,icon,icon_color,type,category_order FROM category WHERE book_id=? AND type=? AND deleted=0 ORDER BY parent_id!='' ASC 
        """.trimIndent(),
                arrayOf(bookId, type.toString())
            ).use { cursor ->
                with(cursor) {
                    // Mapping failures are wrapped in a RuntimeException, as in
                    // getAllCategoryList.
                    try {
                        val rows = arrayListOf<Category>()
                        while (moveToNext()) {
                            rows.add(
                                Category(
                                    id = getString(getColumnIndex("id")),
                                    type = getInt(getColumnIndex("type")),
                                    name = getString(getColumnIndex("name")),
                                    icon = getString(getColumnIndex("icon")),
                                    parentId = getString(getColumnIndex("parent_id")),
                                    order = getLong(getColumnIndex("category_order")),
                                    iconColor = getString(getColumnIndex("icon_color"))
                                )
                            )
                        }
                        rows
                    } catch (e: Throwable) {
                        throw RuntimeException("toList throw exception:" + e.message, e)
                    }
                }
            }.let { list ->
                // Rows are ordered top-level first; children are attached to their parents afterwards.
                val top = arrayListOf<Category>()
                val maps = mutableMapOf<String, Category>()
                var index = 0

                for (item in list) {
                    if (item.parentId == "") {
                        index++
                        maps[item.id] = item
                        top.add(item)
                    } else {
                        break
                    }
                }

                for (i in index until list.size) {
                    val item = list[i]
                    if (item.parentId == "") {
                        break
                    }
                    maps[item.parentId]?.child?.add(item)
                }

                top.forEach {
                    it.child?.sortBy { row -> row.order }
                }
                top.sortBy {
                    it.order
                }
                return@let top
            }
        }
    }

    /**
     * Looks up one non-deleted category by id. Only id, type, name, icon and icon color are
     * mapped, so parentId and order keep the Category constructor defaults.
     */
    override suspend fun getCategory(id: String): Category? {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                """
            SELECT id,parent_id,name,icon,icon_color,type FROM category WHERE id=? AND deleted=0 
        """.trimIndent(),
                arrayOf(id)
            ).getOne {
                Category(
                    id = it.getString(it.getColumnIndex("id")),
                    type = it.getInt(it.getColumnIndex("type")),
                    name = it.getString(it.getColumnIndex("name")),
                    icon = it.getString(it.getColumnIndex("icon")),
                    iconColor = it.getString(it.getColumnIndex("icon_color")),
                )
            }
        }
    }


    /**
     * Considers only top-level categories of the given book and type. ORDER BY category_order ASC
     * puts the lowest order value first in the cursor passed to getOne.
     */
    override suspend fun getFirstCategory(bookId: String, categoryType: Int): Category? {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                """
            SELECT id,parent_id,name,icon,icon_color,type FROM category WHERE book_id=? AND type=? AND deleted=0 AND parent_id='' ORDER BY category_order ASC 
        """.trimIndent(),
                arrayOf(bookId, categoryType.toString())
            ).getOne {
                Category(
                    id = it.getString(it.getColumnIndex("id")),
                    type = it.getInt(it.getColumnIndex("type")),
                    name = it.getString(it.getColumnIndex("name")),
                    icon = it.getString(it.getColumnIndex("icon")),
                    iconColor = it.getString(it.getColumnIndex("icon_color"))
                )
            }
        }
    }

    /**
     * Finds a non-deleted category by exact name within a book and type. Unlike getCategory, it
     * also maps parentId, so callers can tell a child from a top-level category.
     */
    override suspend fun getCategoryByName(
        bookId: String,
        name: String,
        type: Int
    ): Category? {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                """
            SELECT id,parent_id,name,icon,icon_color,type FROM category WHERE book_id=? AND name=? AND type=?AND deleted=0 
        """.trimIndent(),
                arrayOf(bookId, name, type.toString())
            ).getOne {
                Category(
                    id = it.getString(it.getColumnIndex("id")),
                    type = it.getInt(it.getColumnIndex("type")),
                    name = it.getString(it.getColumnIndex("name")),
                    icon = it.getString(it.getColumnIndex("icon")),
                    iconColor = it.getString(it.getColumnIndex("icon_color")),
                    parentId = it.getString(it.getColumnIndex("parent_id"))
                )
            }
        }
    }
}
