/*
 * Opens the named SQLite file at the given version without a cursor factory; because both schema
 * callbacks throw, a missing file or one at an older version fails with a restart message instead
 * of having tables built here.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.pelvovel.remember.bookkeeping.repository.FlutterDatabaseInitializationException

/**
 * 数据库由Flutter端创建和升级，原生端不负责建表或升级
 */
class UserSqliteOpenHelper(context: Context, name: String, val version: Int) : SQLiteOpenHelper(context, name, null, version) {
    override fun onCreate(db: SQLiteDatabase) {
        throw FlutterDatabaseInitializationException("请重启app")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        throw FlutterDatabaseInitializationException("请重启app")
    }
}
