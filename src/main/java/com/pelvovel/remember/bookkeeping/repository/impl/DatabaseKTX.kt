/*
 * Runs raw SQL read queries on an SQLiteOpenHelper and maps each result row with a caller-supplied
 * lambda. It also provides cursor getters that read a column by name and yield null when the
 * cursor has no such column.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.pelvovel.remember.bookkeeping.repository.database.model.DBStatement

fun <T> SQLiteOpenHelper.dynamicQueryList(statement: DBStatement, transform: (Cursor) -> T): List<T> {
    // Every bound argument is passed as its toString() text, so an Int 5 binds as "5".
    val args: Array<String> = statement.arguments.map { it.toString() }.toTypedArray()
    readableDatabase.rawQuery(statement.sql, args).use { cursor ->
        try {
            return mutableListOf<T>().apply {
                while (cursor.moveToNext()) {
                    add(transform(cursor))
                }
            }
        } catch (e: Throwable) {
            throw RuntimeException("toList throw exception:${e.message}", e)
        }
    }
}

fun Cursor.getStringByColumnName(columnName: String): String? {
    val index = this.getColumnIndex(columnName)
    return if (index == -1) {
        null
    } else {
        this.getString(index)
    }
}

fun Cursor.getIntByColumnName(columnName: String): Int? {
    val index = this.getColumnIndex(columnName)
    return if (index == -1) {
        null
    } else {
        this.getInt(index)
    }
}
