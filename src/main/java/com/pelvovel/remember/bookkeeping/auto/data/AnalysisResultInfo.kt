/*
 * Mutable holder for one parsed transaction that is filled field by field.
 */
package com.pelvovel.remember.bookkeeping.auto.data

/**
 * Every property has a default, so a fresh instance reads as a WeChat income transaction detail
 * with time 0 and an empty amount.
 */
class AnalysisResultInfo {

    // 发生时间
    var dateTime: Long = 0L

    // 发生金额
    var money: String = ""

    // 标识（解析库和分类的标识，弹窗使用）
    var flag: String = ""

    // 备注
    var remark: String = ""

    // 平台类型
    var platform: Platform = Platform.WECHAT

    // 解析类型
    var analyzerType: AnalyzerType = AnalyzerType.TRANSACTION_DETAIL

    // 解析源数据
    var source: Map<String, String> = mapOf()

    // 交易类型
    var type: TransactionType = TransactionType.INCOME

    // 交易分类
    var categoryTokens: ArrayList<String> = arrayListOf()

    // 转出资金类型
    var fromCapitalTokens: ArrayList<String> = arrayListOf()

    // 转入资金类型
    var toCapitalTokens: ArrayList<String> = arrayListOf()

    var discount: String = ""

}
