/*
 * Sets up test users on disk and reaches into their SQLite databases directly, plus two helpers
 * for process-wide state. newUser writes the user info file and calls createDatabase, which runs
 * the bundled schema script and sets the database version from the app's resources. insert and
 * query then open that same file by path on every call and close it again. resetStores clears
 * static holders before each test, and waitFor is the polling loop the tests use to let
 * main-looper and background work finish.
 */
package com.pelvovel.remember.bookkeeping

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.pelvovel.remember.bookkeeping.repository.getUserDir
import com.pelvovel.remember.bookkeeping.repository.getUserInfoFile
import java.io.File
import java.util.UUID
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: a fresh user (user_info.json) whose database is made from the shipped schema,
 * and rows put straight into it.
 */
object TestUsers {

    fun newUser(context: Context, vip: Boolean = false): String {
        // "u" plus the first 12 hex digits of a random UUID with the dashes removed, for example
        // u3f2a9c0b41de.
        val userId = "u" + UUID.randomUUID().toString().replace("-", "").take(12)
        // vip adds member fields to the JSON; otherwise the file holds only the id.
        val member = if (vip) ""","memberStatus":2,"memberTime":-1""" else ""
        // getUserInfoFile takes no user, so this overwrites the single info file, and the latest
        // newUser is the current user.
        context.getUserInfoFile().writeText("""{"id":"$userId"$member}""")
        createDatabase(context, userId)
        return userId
    }

    fun databaseFile(context: Context, userId: String): File =
        context.getUserDir(userId).resolve("data.db")

    fun createDatabase(context: Context, userId: String) {
        val file = databaseFile(context, userId)
        // The directory of a new id does not exist yet.
        file.parentFile!!.mkdirs()
        // The !! throws at once if the schema resource cannot be found.
        val schema = TestUsers::class.java.getResource("/user_database.sql")!!.readText()
        // Lines that start with -- are dropped first, then the rest is split on ';', because
        // execSQL runs one statement at a time. Blank pieces, such as the one after the last ';',
        // are skipped.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            schema.lines().filterNot { it.startsWith("--") }.joinToString("\n").split(';')
                .filter { it.isNotBlank() }.forEach { db.execSQL(it) }
            // The version is set to the repository's dbVersion resource, so a helper that compares
            // versions sees the file as current.
            db.version = context.resources.getInteger(com.pelvovel.remember.bookkeeping.repository.R.integer.dbVersion)
        }
    }

    fun insert(context: Context, userId: String, table: String, vararg values: Pair<String, Any?>) {
        // Every call opens and closes the file by path, so the row is on disk before any other
        // connection reads it.
        SQLiteDatabase.openDatabase(databaseFile(context, userId).path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            db.insertOrThrow(table, null, ContentValues().apply {
                // Int and Long keep their type; any other value, Booleans and Doubles included, is
                // stored as its toString text.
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

    /**
     * read is called once per row with the cursor on that row, and the list keeps row order; args
     * bind to the ? placeholders in order.
     */
    fun <T> query(context: Context, userId: String, sql: String, vararg args: String, read: (android.database.Cursor) -> T): List<T> =
        SQLiteDatabase.openDatabase(databaseFile(context, userId).path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) read(c) else null }.toList() }
        }

    /**
     * Each Robolectric test has its own Application and filesDir, but the app's process-wide stores
     * (user setting store, repository live data, log writer, app delegate, the window's showing flag) keep the context they were made with:
     * drop them so the next use makes them anew with this test's context.
     */
    fun resetStores() {
        // Top-level properties live as static fields of their file's ...Kt class, so reflection
        // with a null receiver clears them.
        Class.forName("com.pelvovel.remember.bookkeeping.repository.livedata.UserSettingLiveDataKt")
            .getDeclaredField("mStore").apply { isAccessible = true }.set(null, null)
        (Class.forName("com.pelvovel.remember.bookkeeping.repository.livedata.RepositoryLiveDataKt")
            .getDeclaredField("objectMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // These members are public and are reset by plain assignment.
        com.pelvovel.remember.bookkeeping.utils.autoBookKeepingLogWriter = null
        com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider::class.java.getDeclaredField("instance")
            .apply { isAccessible = true }.set(null, null)
        com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService.isShowing = false
    }

    /** Runs the main looper until probe gives a value (work on Dispatchers.IO or Main, postValue). */
    fun <T : Any> waitFor(timeoutMs: Long = 10000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idles before each probe, so work already posted runs before it is checked.
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            // The deadline is checked after the probe, so a condition met on the last round still
            // passes.
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            // A short sleep gives background threads time between rounds.
            Thread.sleep(10)
        }
    }
}
