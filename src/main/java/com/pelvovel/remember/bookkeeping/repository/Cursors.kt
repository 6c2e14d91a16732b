/*
 * Extensions that read a query result and then close the cursor: toList maps every row, count
 * reads a single number, exist checks for any row, and getOne maps the first row or gives null.
 * Each wraps any failure in a RuntimeException that carries the original as its cause.
 */
package com.pelvovel.remember.bookkeeping.repository

import android.annotation.SuppressLint
import android.database.Cursor

/**
 * Consumes and always closes the cursor. Any error, including one from transform, is rethrown
 * wrapped in RuntimeException.
 */
@SuppressLint("Range")
fun <T> Cursor.toList(transform:(Cursor) -> T): List<T> {
    // use closes the cursor both on return and on throw, including the early returns inside.
    this.use { cursor ->
        try {
            val list = mutableListOf<T>()
            while (cursor.moveToNext()) {
                list.add(transform(cursor))
            }
            return list
        } catch (e: Throwable) {
            throw RuntimeException("toList throw exception:${e.message}", e)
        }
    }
}

fun Cursor.count(): Int {
    this.use { cursor ->
        try {
            // The count is read from the first column of the first row. No columns or no rows
            // gives 0.
            val countColumnName = if (columnNames.isEmpty()) return 0 else columnNames[0]
            // For SELECT COUNT(*), the one column holds the number, say 7, and that number is
            // returned.
            if (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow(countColumnName))
            }
            return 0
        } catch (e: Throwable) {
            throw RuntimeException("count throw exception:${e.message}", e)
        }
    }
}
fun Cursor.exist(): Boolean {
    this.use { cursor ->
        try {
            // True if at least one row exists. The cursor is closed afterwards.
            return cursor.moveToNext()
        } catch (e: Throwable) {
            throw RuntimeException("exist throw exception:${e.message}", e)
        }
    }
}
@SuppressLint("Range")
fun <T> Cursor.getOne(transform: (Cursor) -> T): T? {
    this.use { cursor ->
        try {
            // Rows after the first are not read.
            if(cursor.moveToNext()) {
                return transform(cursor)
            }
            return null
        } catch (e: Throwable) {
            throw RuntimeException("getOne throw exception:${e.message}", e)
        }
    }
}
