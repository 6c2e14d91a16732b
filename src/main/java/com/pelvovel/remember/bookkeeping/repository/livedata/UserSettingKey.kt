/*
 * Typed user-setting keys, each pairing a stored key name with a default value and a convertor for
 * reading stored JSON.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

/**
 * The private constructor means the nested objects below are the only possible keys.
 */
abstract class UserSettingKey<T> private constructor(
    val key: String,
    val defaultValue: T,
    val convertor: UserSettingValueConvertor<T>
) {

    /**
     * 当前账本id
     */
    object CurrentBookIdKey : UserSettingKey<String>("bookId", "", stringValueConvertor)

    /**
     * Auto Alipay Capital Id Key
     * */
    object AutoAlipayCapitalIdKey : UserSettingKey<String>("autoAlipayCapitalId", "", stringValueConvertor)

    /**
     * Auto Wechat Capital Id Key
     * */
    object AutoWechatCapitalIdKey : UserSettingKey<String>("autoWechatCapitalId", "", stringValueConvertor)
}
