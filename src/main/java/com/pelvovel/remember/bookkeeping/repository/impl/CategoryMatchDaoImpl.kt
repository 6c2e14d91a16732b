/*
 * Stores and queries remembered links from a transaction remark to a category name and a capital
 * name, per type, in the SQLite "category_match" table. Readers run a parameterized rawQuery and
 * either walk the whole cursor into a list or pass it to getOne with a mapping lambda.
 * inputOrUpdateCategoryNameByRemark first looks for a row with the same remark, type and capital
 * name. It then replaces under that row's id, or under a fresh id when none exists.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import android.content.ContentValues
import com.pelvovel.remember.bookkeeping.repository.database.CategoryMatchDao
import com.pelvovel.remember.bookkeeping.repository.getOne
import com.pelvovel.remember.bookkeeping.repository.model.CategoryMatch
import java.util.UUID

class CategoryMatchDaoImpl(
    private val openHelperProvider: UserSqliteOpenHelperProvider
) : CategoryMatchDao {
    /**
     * Returns every stored match with its category name, remark and type; capital_name is not
     * read.
     */
    override suspend fun getAllData(): List<CategoryMatch> {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
                    SELECT category_name,remark,type FROM category_match 
                """.trimIndent(), arrayOf()
            ).use { cursor ->
                with(cursor) {
                    // Read errors are wrapped in a RuntimeException with the cause attached, and
                    // use closes the cursor either way.
                    try {
                        val rows = arrayListOf<CategoryMatch>()
                        while (moveToNext()) {
                            val categoryName = getString(getColumnIndexOrThrow("category_name"))
                            val type = getInt(getColumnIndexOrThrow("type"))
                            val remark = getString(getColumnIndexOrThrow("remark"))
                            rows.add(CategoryMatch(categoryName, remark, type))
                        }
                        rows
                    } catch (e: Throwable) {
                        throw RuntimeException("toList throw exception:" + e.message, e)
                    }
                }
            }
        }
    }

    /**
     * Matches on remark alone, so it can return several names, one per stored row of any type. An
     * unmatched remark gives an empty list.
     */
    override suspend fun getCategoryNameByRemark(remark: String): List<String> {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
            SELECT category_name FROM category_match WHERE remark=?
        """.trimIndent(),
                arrayOf(remark)
            ).use { cursor ->
                with(cursor) {
                    try {
                        val rows = arrayListOf<String>()
                        while (moveToNext()) {
                            rows.add(getString(getColumnIndexOrThrow("category_name")))
                        }
                        rows
                    } catch (e: Throwable) {
                        throw RuntimeException("toList throw exception:" + e.message, e)
                    }
                }
            }
        }
    }

    /**
     * Works like the remark-only category lookup but returns capital_name values. remark is
     * selected but not read.
     */
    override suspend fun getCapitalNameByRemark(remark: String): List<String> {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
            SELECT capital_name,remark FROM category_match WHERE remark=? 
        """.trimIndent(),
                arrayOf(remark)
            ).use { cursor ->
                with(cursor) {
                    try {
                        val rows = arrayListOf<String>()
                        while (moveToNext()) {
                            rows.add(getString(getColumnIndexOrThrow("capital_name")))
                        }
                        rows
                    } catch (e: Throwable) {
                        throw RuntimeException("toList throw exception:" + e.message, e)
                    }
                }
            }
        }
    }

    /**
     * When several rows share the remark and type, ORDER BY ROWID DESC puts the row with the
     * highest ROWID first in the cursor passed to getOne.
     */
    override suspend fun getCategoryNameByRemark(remark: String, type: Int): String? {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
            SELECT category_name,remark FROM category_match WHERE remark=? AND type=? ORDER BY ROWID DESC
        """.trimIndent(),
                arrayOf(remark, type.toString())
            ).getOne {
                it.getString(it.getColumnIndexOrThrow("category_name"))
            }
        }
    }

    /**
     * There is no ORDER BY here, so when several rows share the remark and type, SQLite decides
     * which row comes first.
     */
    override suspend fun getCapitalNameByRemark(remark: String, type: Int): String? {
        return openHelperProvider.withOpenHelper { openHelper ->
            return@withOpenHelper openHelper.readableDatabase.rawQuery(
                """
            SELECT capital_name,remark FROM category_match WHERE remark=? AND type=?
        """.trimIndent(),
                arrayOf(remark, type.toString())
            ).getOne {
                it.getString(it.getColumnIndexOrThrow("capital_name"))
            }
        }
    }

    /**
     * The lookup key includes capitalName, so the same remark and type with a different capital
     * name is looked up as a separate row.
     */
    override suspend fun inputOrUpdateCategoryNameByRemark(
        remark: String,
        categoryName: String,
        type: Int,
        capitalName: String
    ) {
        // The ?: covers the whole lookup. The fresh UUID has its dashes stripped, which gives a
        // 32-character hex id.
        openHelperProvider.withOpenHelper { openHelper ->
            // Reuse the existing row id if present, otherwise create a new one.
            val id = openHelper.readableDatabase.rawQuery(
                """
                    SELECT id FROM category_match WHERE remark=? AND type=? AND capital_name=?
                """.trimIndent(),
                arrayOf(remark, type.toString(), capitalName)
            ).getOne { it.getString(it.getColumnIndexOrThrow("id")) } ?: UUID.randomUUID().toString()
                .replace("-", "")
            // replaceOrThrow issues an INSERT OR REPLACE and throws on failure instead of
            // returning -1. With a reused id, the new category name and other values are written
            // under that same id.
            openHelper.readableDatabase.replaceOrThrow(
                "category_match",
                null,
                ContentValues().apply {
                    put("id", id)
                    put("remark", remark)
                    put("category_name", categoryName)
                    put("capital_name", capitalName)
                    put("type", type)
                }
            )
        }
    }
}
