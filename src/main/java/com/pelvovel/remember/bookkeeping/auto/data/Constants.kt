package com.pelvovel.remember.bookkeeping.auto.data

val capitalKeys = mapOf<String,List<String>>(
    "建设银行" to listOf("建行"),
    "微信" to listOf("零钱", "零钱通"),
    "支付宝" to listOf("余额宝", "账户余额"),
    "福建农信" to listOf("福建省农村信用社"),
    "工商银行" to listOf("工行")
)

/**
 * Returns the first key whose alias appears in the token, ignoring case; an unmatched token comes
 * back unchanged.
 */
fun capitalKeyMatch(capitalToken: String):String{
    capitalKeys.forEach { entry ->
        entry.value.forEach {
            if(capitalToken.contains(it, true)){
                return entry.key
            }
        }
    }
    return capitalToken
}
