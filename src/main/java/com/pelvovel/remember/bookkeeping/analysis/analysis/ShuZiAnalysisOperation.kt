/*
 * Reads one line of bill-detail text into a TransactionDTO. Each check is independent, so calling
 * this method on successive lines builds up the bean field by field.
 */
package com.pelvovel.remember.bookkeeping.analysis.analysis

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.TimeUtils

object ShuZiAnalysisOperation : BaseAnalysisOperation() {
    fun analysisBillDetail(textStr1: String, textStr2: String, bean: TransactionDTO) {
        if (textStr1.contains("当前状态 交易成功")) {
            bean.isShowMenu = true
        }
        if (textStr1.contains("交易时间")) {
            // substring(4) drops the first four characters, which is the length of each label
            // matched in this method.
            bean.time = TimeUtils.dateToStamp(textStr1.substring(4), "yyyy年MM月dd日 HH:mm:ss")
        }
        if (textStr1.contains("支出") && textStr1.endsWith("元")) {
            // Amounts written with 点 become decimals, for example "支出 12点50元" turns into
            // "支出12.50元" before the amount is read.
            bean.money = getMoneyFromText(textStr1.replace("点", ".").replace(" ", ""))
            bean.transactionTemplateType = TransactionTemplateType.EXPEND
        }
        // A line holding both 支出 and 收入 ends up as income because this check runs second.
        if (textStr1.contains("收入") && textStr1.endsWith("元")) {
            bean.money = getMoneyFromText(textStr1.replace("点", ".").replace(" ", ""))
            bean.transactionTemplateType = TransactionTemplateType.INCOME
        }
        if (textStr1.contains("商户全称")) {
            bean.remark = textStr1.substring(4)
        }
        // This shares the remark field with 商户全称, so whichever of those lines is parsed later
        // wins.
        if (textStr1.contains("银行账户")) {
            bean.remark = textStr1.substring(4)
        }
    }
}
