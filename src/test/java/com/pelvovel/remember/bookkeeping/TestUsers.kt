package com.pelvovel.remember.bookkeeping

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.pelvovel.remember.bookkeeping.repository.getUserDir
import com.pelvovel.remember.bookkeeping.repository.getUserInfoFile
import java.io.File
import java.util.UUID

/**
 * Test helper: a fresh user (user_info.json) whose database is made from the shipped schema,
 * and rows put straight into it.
 */
object TestUsers {

    fun newUser(context: Context, vip: Boolean = false): String {
        val userId = "u" + UUID.randomUUID().toString().replace("-", "").take(12)
        val member = if (vip) ""","memberStatus":2,"memberTime":-1""" else ""
        context.getUserInfoFile().writeText("""{"id":"$userId"$member}""")
        createDatabase(context, userId)
        return userId
    }

    fun databaseFile(context: Context, userId: String): File =
        context.getUserDir(userId).resolve("data.db")

    fun createDatabase(context: Context, userId: String) {
        val file = databaseFile(context, userId)
        file.parentFile!!.mkdirs()
        val schema = TestUsers::class.java.getResource("/user_database.sql")!!.readText()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            schema.lines().filterNot { it.startsWith("--") }.joinToString("\n").split(';')
                .filter { it.isNotBlank() }.forEach { db.execSQL(it) }
            db.version = context.resources.getInteger(com.pelvovel.remember.bookkeeping.repository.R.integer.dbVersion)
        }
    }

    fun insert(context: Context, userId: String, table: String, vararg values: Pair<String, Any?>) {
        SQLiteDatabase.openDatabase(databaseFile(context, userId).path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.insertOrThrow(table, null, ContentValues().apply {
                values.forEach { (k, v) ->
                    when (v) {
                        null -> putNull(k)
                        is Int -> put(k, v)
                        is Long -> put(k, v)
                        else -> put(k, v.toString())
                    }
                }
            })
        }
    }

    fun <T> query(context: Context, userId: String, sql: String, vararg args: String, read: (android.database.Cursor) -> T): List<T> =
        SQLiteDatabase.openDatabase(databaseFile(context, userId).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() }
        }
}
