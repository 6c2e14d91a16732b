/*
 * Turns the visible texts of a payment app's bill-detail and payment-success screens into one
 * TransactionDTO. A caller walks the screen texts and calls one of these methods for each text
 * paired with the text after it, and every call fills fields of the same shared bean. The first
 * amount seen wins, because each amount branch runs only while money is still empty. The direction
 * is taken from the amount's sign, a payment or refund label, or an order-time label, in whichever
 * order the texts arrive. isShowMenu is set only once a time parses or a success banner appears.
 */
package com.pelvovel.remember.bookkeeping.analysis.analysis

import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.TimeUtils

object YunShanFuAnalysisOperation : BaseAnalysisOperation() {

    fun analysisBillDetail(textStr1: String, textStr2: String, bean: TransactionDTO){
        // A signed amount fixes both the direction and the remark. For example, "-¥12.50" after
        // the text "Coffee" gives EXPEND with remark "Coffee". Once money is set, later amounts
        // fall through to the label checks.
        if (bean.money == "" && (textStr2.startsWith("-￥") || textStr2.startsWith("-¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.transactionTemplateType = TransactionTemplateType.EXPEND
            bean.remark = textStr1
        }
        else if (bean.money == "" && (textStr2.startsWith("+￥") || textStr2.startsWith("+¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.transactionTemplateType = TransactionTemplateType.INCOME
            bean.remark = textStr1
        }else if (bean.money == "" && (textStr2.startsWith("￥") || textStr2.startsWith("¥"))) {
            bean.money = getMoneyFromText(textStr2)
            bean.remark = textStr1
        }else if (textStr1 == "订单时间" || textStr1 == "退款时间" || textStr1 == "交易时间"){
            if(textStr2.isNotEmpty()) {
                if (textStr2.contains("-")) {
                    // A result of 0 counts as a failed parse. A dashed value with no seconds fails
                    // the first pattern and is retried without seconds.
                    bean.time = TimeUtils.dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
                    if (bean.time == 0L) {
                        bean.time = TimeUtils.dateToStamp(textStr2, "yyyy-MM-dd HH:mm")
                    }
                } else {
                    bean.time = TimeUtils.dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                }
                if (bean.time != 0L) {
                    bean.isShowMenu = true;
                }
                // An order time with no direction yet implies an expense.
                if (textStr1 == "订单时间" && bean.transactionTemplateType == TransactionTemplateType.INVALIDATE) {
                    bean.transactionTemplateType = TransactionTemplateType.EXPEND
                }
            }else if(textStr2.contains("年") && textStr2.contains("月") && textStr2.contains("日")) {
                bean.time = TimeUtils.dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                if (bean.time != 0L) {
                    bean.isShowMenu = true;
                }
            }
        }else if (textStr1 == "付款方式" || textStr1 == "退款方式"){
            bean.capital = Capital(name = textStr2)
            if (textStr1 == "付款方式" && bean.transactionTemplateType == TransactionTemplateType.INVALIDATE){
                bean.transactionTemplateType = TransactionTemplateType.EXPEND
            }
            if (textStr1 == "退款方式" && bean.transactionTemplateType == TransactionTemplateType.INVALIDATE){
                bean.transactionTemplateType = TransactionTemplateType.INCOME
            }
        }else if (textStr1 == "账单"){
            if (textStr2 == "筛选"){

            }
        }
    }

    /**
     * Works like analysisBillDetail for another screen layout. Only signed amounts are accepted,
     * and a transaction-time label, not an order-time one, defaults the type to EXPEND. The
     * card-number label sets the capital, and the category label sets the category.
     */
    fun analysisBillDetailV2(position: Int, textStr1: String, textStr2: String, bean: TransactionDTO) {
        if (bean.money == "" && (textStr2.startsWith("-￥") || textStr2.startsWith("-¥") || textStr2.startsWith("+¥") || textStr2.startsWith("+￥"))) {
            bean.money = getMoneyFromText(textStr2)
            if (textStr2.startsWith("+¥") || textStr2.startsWith("+￥")) {
                bean.transactionTemplateType = TransactionTemplateType.INCOME
            } else {
                bean.transactionTemplateType = TransactionTemplateType.EXPEND
            }
            bean.remark = textStr1
        } else if (textStr1 == "订单时间" || textStr1 == "交易时间") {
            if (textStr2.isNotEmpty()) {
                if (textStr2.contains("-")) {
                    bean.time = TimeUtils.dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
                    if (bean.time == 0L) {
                        bean.time = TimeUtils.dateToStamp(textStr2, "yyyy-MM-dd HH:mm")
                    }
                } else {
                    bean.time = TimeUtils.dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                }
                if (bean.time != 0L) {
                    bean.isShowMenu = true;
                }
                if (textStr1 == "交易时间" && bean.transactionTemplateType == TransactionTemplateType.INVALIDATE) {
                    bean.transactionTemplateType = TransactionTemplateType.EXPEND
                }
            } else if (textStr2.contains("年") && textStr2.contains("月") && textStr2.contains("日")) {
                bean.time = TimeUtils.dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
                if (bean.time != 0L) {
                    bean.isShowMenu = true;
                }
            }

        } else if (textStr1 == "卡号") {
            bean.capital = Capital(name = textStr2)
        } else if (textStr1 == "分类") {
            bean.category = Category(name = textStr2)
        }
    }

    /**
     * Here the amount is the first text itself. The time is stamped with the current clock, and
     * the type is always an expense. The payment-method label gives the capital, and the
     * order-info label gives the remark. Only the payment-success banner sets isShowMenu.
     */
    fun analysisPaySuccess(textStr1: String, textStr2: String, bean: TransactionDTO) {
        if (textStr1.contains("¥")||textStr1.contains("￥")) {
            if (bean.money == "") {
                bean.money = getMoneyFromText(textStr1)
                bean.time = System.currentTimeMillis()
                bean.transactionTemplateType = TransactionTemplateType.EXPEND
            }
        }
        if (textStr1 == "付款方式") {
            bean.capital = Capital(name = textStr2)
        }
        if (textStr1 == "订单信息") {
            bean.remark = textStr2
        }
        if (textStr1 == "支付成功") {
            bean.isShowMenu = true
        }
    }
}
