/*
 * Hands out one cached UserRepository per user and reads membership status, both from the saved
 * user-info JSON file. Each call re-reads and parses that file, so the current user id and VIP
 * state follow whatever was last written there.
 */
@file:JvmName("UserRepositoryProviderKt")

package com.pelvovel.remember.bookkeeping.repository

import android.content.Context
import com.google.gson.JsonObject
import com.pelvovel.remember.bookkeeping.repository.impl.UserRepositoryImpl
import java.util.Date

// 获取仓库实现的类型
var repositoryType: RepositoryType = RepositoryType.RELEASE

// 仓库的缓存
private val userRepositoryCache = mutableMapOf<String, UserRepository>()

/**
 * 获取用户仓库
 */
fun Context.getUserRepository(): UserRepository {
    // Falls back to "_default" when the file is missing or empty, or the id is absent, null or
    // empty, so all such cases share one repository.
    val userId = getCurrentUserId()
    // Locking the whole lookup-and-insert keeps two threads from building separate repositories
    // for the same user; entries are never removed here.
    synchronized(userRepositoryCache) {
        val userRepository = userRepositoryCache[userId]
        if (userRepository == null) {
            val result = UserRepositoryImpl(this, userId)
            userRepositoryCache[userId] = result
            return result
        } else {
            return userRepository
        }
    }
}

/**
 * 获取当前保存的用户信息
 */
private fun Context.getUserObject(): JsonObject? {
    val userInfoFile = getUserInfoFile()
    if (userInfoFile.exists().not()) return null
    val content = userInfoFile.readText()
    if (content.isEmpty()) return null
    return gson.fromJson(content, JsonObject::class.java)
}

/**
 * 获取json对象中的字符串字段
 */
private fun getString(jsonObject: JsonObject, key: String): String? {
    val element = jsonObject.get(key)
    return if (element == null || element.isJsonNull) null else element.asString
}

/**
 * 获取json对象中的整形字段
 */
private fun getLong(jsonObject: JsonObject, key: String, defaultValue: Long): Long {
    val element = jsonObject.get(key)
    return if (element == null || element.isJsonNull) defaultValue else element.asLong
}

/**
 * 获取json对象中的整形字段
 */
private fun getInt(jsonObject: JsonObject, key: String, defaultValue: Int): Int {
    val element = jsonObject.get(key)
    return if (element == null || element.isJsonNull) defaultValue else element.asInt
}

/**
 * 获取用户id
 */
private fun Context.getCurrentUserId() = getUserObject()?.let { getString(it, "id")?.ifEmpty { null } } ?: "_default"

/**
 * 获取用户是否是vip
 * !! 很重要 !! 仓库数据有关的VIP判断一定要使用此方法
 */
fun Context.isVip(): Boolean {
    val userObject = getUserObject() ?: return false
    // 如果不是vip类型, 就不是vip
    if (getInt(userObject, "memberStatus", 0) != 2) return false
    // 如果vip结束时间是-1, 就是永远的vip
    val memberTime = getLong(userObject, "memberTime", 0L)
    // -1 marks a membership with no end; otherwise, with now 1000 and memberTime 2000, 1000 − 2000
    // = −1000 < 0 gives VIP.
    if (memberTime == -1L) return true
    // vip结束时间大于当前时相减结果小于0就是vip
    return Date().time - memberTime < 0
}
