/*
 * Carries the outcome of analysing one transaction: platform, analyzer type, the source key-value
 * map, transaction type, money, discount and optional tokens, remark, time and match lists.
 * Identity rests on platform, analyzerType and source alone, so equals and hashCode ignore every
 * other field.
 */
package com.pelvovel.remember.bookkeeping.auto.data

/**
 * money, discount and dateTime can be reassigned without changing equality or hash.
 */
class TransactionAnalyzerResult(
    val platform: Platform,
    val analyzerType: AnalyzerType,
    val source: Map<String, String>,
    val type: TransactionType,
    var money: TransactionMoney,
    var discount: String,
    val categoryTokens: ArrayList<String> = ArrayList(),
    val fromCapitalTokens: List<String> = emptyList(),
    val toCapitalTokens: List<String> = emptyList(),
    val remark: String = "",
    var dateTime: Long? = null,
    val matchMoneyList: List<String> = ArrayList(),
    val matchRemarkList: List<String> = ArrayList(),

) {
    companion object {
        const val KEY_MONEY = "<money>"
        const val KEY_PAYEE = "<payee>"
    }

    override fun toString(): String {
        // HashMap keeps no fixed key order, so the printed order can vary.
        val map = HashMap<String, Any>()
        map["platform"] = platform
        map["analyzerType"] = analyzerType
        map["source"] = source
        map["type"] = type
        map["money"] = money
        map["categoryTokens"] = categoryTokens
        map["fromCapitalTokens"] = fromCapitalTokens
        map["toCapitalTokens"] = toCapitalTokens
        map["remark"] = remark
        map["dateTime"] = dateTime.toString()
        map["matchMoneyList"] = matchMoneyList
        map["matchRemarkList"] = matchRemarkList
        map["discount"] = discount
        return map.toString()
    }

    /**
     * Equal when platform and analyzerType match and both sources hold the same keys with the same
     * values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TransactionAnalyzerResult
        if (platform == other.platform && analyzerType == other.analyzerType) {
            // Size check first: without it, extra keys in other.source would go unnoticed by the
            // loop.
            if (source.size != other.source.size) return false
            for ((key, value) in source) {
                if (value != other.source[key]) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        // Only source is hashed, and equal results always share an equal source, so the contract
        // holds.
        return source.hashCode()
    }


}
