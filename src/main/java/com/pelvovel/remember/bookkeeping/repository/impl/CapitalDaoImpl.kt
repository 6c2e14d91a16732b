/*
 * Reads capital records from the local database: a list of the visible ones, or one by id. Both
 * calls go through withOpenHelper and the readable database, and both skip rows with hided or
 * deleted set.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import com.pelvovel.remember.bookkeeping.repository.database.CapitalDao
import com.pelvovel.remember.bookkeeping.repository.getOne
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import java.util.ArrayList
import kotlin.io.use

internal class CapitalDaoImpl(private val openHelperProvider: UserSqliteOpenHelperProvider) : CapitalDao {
    /**
     * Joins each capital_basic row to the capital_credit row whose credit_id equals its id, keeps
     * rows that have no match, and returns them in ascending capital_order. Read errors are
     * wrapped in a RuntimeException that keeps the cause, and use closes the cursor either way.
     */
    override suspend fun getCapitalList(): List<Capital> {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                "SELECT id,name,icon,balance,credit_limit,card_no,type " +
                        "FROM capital_basic " +
                        "LEFT JOIN capital_credit ON capital_basic.id=capital_credit.credit_id " +
                        "WHERE hided=0 AND deleted=0 ORDER BY capital_order ASC",
                arrayOf()
            ).use { cursor ->
                try {
                    val list = ArrayList<Capital>()
                    while (cursor.moveToNext()) {
                        // getColumnIndex returns -1 for a column the query lacks, and reading
                        // index -1 throws, which the catch below wraps.
                        val id = cursor.getString(cursor.getColumnIndex("id"))
                        val name = cursor.getString(cursor.getColumnIndex("name"))
                        val icon = cursor.getString(cursor.getColumnIndex("icon"))
                        val balance = cursor.getInt(cursor.getColumnIndex("balance"))
                        // credit_limit is only present for credit capitals (LEFT JOIN)
                        val creditLimitIndex = cursor.getColumnIndex("credit_limit")
                        // isNull is checked first, so a capital with no credit row gets null
                        // instead of a number.
                        val creditLimit: Int? =
                            if (!cursor.isNull(creditLimitIndex)) cursor.getInt(creditLimitIndex) else null
                        val cardNo = cursor.getString(cursor.getColumnIndex("card_no"))
                        val type = cursor.getInt(cursor.getColumnIndex("type"))
                        list.add(Capital(id, name, icon, balance, creditLimit, cardNo, type))
                    }
                    list
                } catch (e: Throwable) {
                    throw RuntimeException("toList throw exception:" + e.message, e)
                }
            }
        }
    }

    /**
     * The query selects no balance or credit_limit, so those Capital fields take their defaults.
     * If getOne yields null, !! throws NullPointerException, so an unknown, hidden or deleted id
     * raises an exception instead of returning null.
     */
    override suspend fun getCapital(id: String): Capital {
        return openHelperProvider.withOpenHelper { openHelper ->
            openHelper.readableDatabase.rawQuery(
                "SELECT id,name,icon,card_no,type " +
                        "FROM capital_basic " +
                        "WHERE hided=0 AND deleted=0 AND id=? ORDER BY capital_order ASC",
                arrayOf(id)
            ).getOne { cursor ->
                Capital(
                    id = cursor.getString(cursor.getColumnIndex("id")),
                    name = cursor.getString(cursor.getColumnIndex("name")),
                    icon = cursor.getString(cursor.getColumnIndex("icon")),
                    cardNo = cursor.getString(cursor.getColumnIndex("card_no")),
                    type = cursor.getInt(cursor.getColumnIndex("type"))
                )
            }!!
        }
    }
}
