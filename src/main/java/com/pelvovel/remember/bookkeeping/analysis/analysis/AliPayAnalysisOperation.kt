package com.pelvovel.remember.bookkeeping.analysis.analysis

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.TimeUtils

/**
 * Turns Alipay screen texts into fields on a TransactionDTO. Each method only fills the fields its
 * input matches.
 */
object AliPayAnalysisOperation : BaseAnalysisOperation() {

    fun analysisPaySuccess(textStr1: String, textStr2: String, textStr3: String, bean: TransactionDTO) {
        //textStr1 为页面标题 “支付成功”/“转账成功”，其后是金额和收款方（两者顺序不定）
        if (textStr1 == "支付成功" || textStr1 == "转账成功") {
            if (getMoneyFromText(textStr2).isNotEmpty() && (textStr2.contains("￥") || textStr2.contains("¥"))) {
                bean.money = getMoneyFromText(textStr2)
                bean.remark = textStr3
            } else if (textStr3.contains("￥") || textStr3.contains("¥")) {
                bean.money = getMoneyFromText(textStr3)
                bean.remark = textStr2
            }
            if (bean.money.isNotEmpty()) {
                bean.transactionTemplateType = TransactionTemplateType.EXPEND
                bean.time = System.currentTimeMillis()
                bean.isShowMenu = true
            }
        }
        if (textStr1 == "付款方式" && textStr2.isNotEmpty()) {
            bean.capital = Capital(name = textStr2)
        }
    }

    fun analysisBillDetail(textStr: String, nextStr: String, bean: TransactionDTO) {
        // The first signed amount is the bill's: "-12.00" is EXPEND, "+12.00" INCOME, and the text
        // before it (the other party) is the remark.
        if (bean.money.isEmpty() && (nextStr.startsWith("-") || nextStr.startsWith("+")) && getMoneyFromText(nextStr).isNotEmpty()) {
            bean.money = getMoneyFromText(nextStr)
            bean.transactionTemplateType = if (nextStr.startsWith("-")) {
                TransactionTemplateType.EXPEND
            } else {
                TransactionTemplateType.INCOME
            }
            bean.remark = textStr
            return
        }
        when (textStr) {
            "支付时间", "创建时间" -> {
                bean.time = if (nextStr.contains("-")) {
                    TimeUtils.dateToStamp(nextStr, "yyyy-MM-dd HH:mm:ss")
                } else {
                    TimeUtils.dateToStamp(nextStr, "yyyy年MM月dd日 HH:mm:ss")
                }
                // Only a readable time lets the menu show.
                bean.isShowMenu = bean.time != 0L
            }

            "付款方式" -> {
                if (nextStr.isNotEmpty()) {
                    bean.capital = Capital(name = nextStr)
                }
            }

            "商品说明" -> {
                if (bean.remark.isEmpty()) {
                    bean.remark = nextStr
                }
            }

            "账单分类" -> {
                if (nextStr.isNotEmpty()) {
                    bean.category = Category(name = nextStr)
                }
            }
        }
    }
}
