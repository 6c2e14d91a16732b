/*
 * Turns text scraped from WeChat screens through the accessibility tree into fields of a
 * TransactionDTO. getAllData flattens the node tree into a list of leaf texts. Callers then pass
 * those strings, singly or with the following entry and its index, to one of the screen-specific
 * analysis methods. Those methods fill money, type, time, remark, category, capital or uniqueNo on
 * the bean they are given. The bill-detail parsers are called once per entry, so one bean builds
 * up across calls and later calls read what earlier ones set.
 */
package com.pelvovel.remember.bookkeeping.analysis.analysis

import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.TimeUtils

/**
 * Holds no fields of its own, so all parse state lives in the bean passed to each call;
 * getMoneyFromText comes from BaseAnalysisOperation.
 */
object WeChatAnalysisOperation: BaseAnalysisOperation() {

    /**
     * Depth-first recursion in child-index order. Only leaf nodes with non-empty text are
     * appended, so a container's own text is skipped. A null root or a root with no children adds
     * nothing.
     */
    fun getAllData(dataArrayList: ArrayList<String>, rootInfo: AccessibilityNodeInfo?) {
        if (rootInfo != null && rootInfo.childCount>0){
            for(k in 0 until rootInfo.childCount){
                val node = rootInfo.getChild(k)
                if (node != null){
                    if (node.childCount > 0){
                        getAllData(dataArrayList,node)
                    }else{
                        if (node.text != null && node.text.length > 0){
                            dataArrayList.add(node.text.toString())
                        }
                    }
                }
            }
        }
    }

    fun analysisPaySuccess(textStr1: String, textStr2: String, textStr3: String, bean: TransactionDTO) {
        //textStr1 为页面标题 “支付成功”
        //textStr2 -----------》产品名
        //textStr3 ------------》￥金额
        if (textStr1 == "支付成功") {
            // Either the full-width or half-width yen sign qualifies. The time is the moment of
            // parsing, not read from the screen. For example ("支付成功", "商品A", "￥12.50") gives
            // EXPEND with remark "商品A".
            if (textStr3.contains("￥") || textStr3.contains("¥")) {
                //存在金额符号时
                bean.money = getMoneyFromText(textStr3)
                bean.transactionTemplateType = TransactionTemplateType.EXPEND
                bean.time = System.currentTimeMillis()
                bean.remark = textStr2
                bean.isShowMenu = true
            }
        }
    }

    fun analysisRedPacket(
        textStr1: String,
        textStr2: String,
        textStr3: String,
        textStr4: String,
        bean: TransactionDTO
    ) {
        // The "个红包共" summary appears only on the sender's side, as in "6个红包共11.00元". Any other
        // text falls into the receiving branch.
        if (textStr3.contains("个红包共")) { //发红包
            val result = extractPayRedPacketInfo(textStr3)
            if (result != null) {
                val (redPeopleCount,str2) = result
                //redPeopleCount  -- 红包个数   str2为钱数
                bean.money = getMoneyFromText(str2)
                // Nothing else is set unless the extracted amount came out non-empty.
                if (bean.money != "") {
                    bean.transactionTemplateType = TransactionTemplateType.EXPEND
                    bean.time = System.currentTimeMillis()
                    // With exactly one packet, textStr4 is used as the recipient in the remark.
                    if (redPeopleCount == "1") {
                        bean.remark = "发红包给$textStr4"
                    } else {
                        bean.remark = "发红包"
                    }
                    // Only the name "红包" is filled in; every other Category field is empty or
                    // zero.
                    bean.category = Category("", "", "", 0, "红包", "", "", 0)
                    bean.isShowMenu = true
                }
            }
        } else {
            //领红包
            if (isInDouble(textStr3)) {
                bean.money = getMoneyFromText(textStr3)
                bean.transactionTemplateType = TransactionTemplateType.INCOME
                bean.time = System.currentTimeMillis()
                bean.remark = textStr1
                bean.category = Category("", "", "", 0, "红包", "", "", 0)
                bean.isShowMenu = true
            }
        }


    }

    /**
     * True only when the whole string parses as a Double, so currency signs, commas or units make
     * it false.
     */
    fun isInDouble(str: String): Boolean {
        return str.toDoubleOrNull() != null
    }

    /**
     * Accepts an optional sign, digits, and one or two decimals after normalising. For example
     * "-1,234.50元" becomes "-1234.50" and matches, while "12.345" does not.
     */
    private fun looksLikeMoney(raw: String): Boolean {
        val normalized = normalizeMoneyText(raw)
        return Regex("^[+-]?[0-9]+(\\.[0-9]{1,2})?$").matches(normalized)
    }

    /**
     * Removes every space, comma and yen sign, and one trailing 元. The sign is kept so
     * applyBillDetailMoney can infer the direction from it.
     */
    private fun normalizeMoneyText(raw: String): String {
        return raw
            .replace(" ", "")
            .replace(",", "")
            .replace("￥", "")
            .replace("¥", "")
            .removeSuffix("元")
    }

    /**
     * Blank text and these fixed button or label captions must never become a remark.
     */
    private fun isNoiseRemark(text: String): Boolean {
        if (text.isBlank()) return true
        return text in setOf("返回", "零钱明细", "交易详情", "交易服务", "账单服务", "对订单有疑惑", "发起群收款", "申请电子凭证", "取消", "复制", "更多")
    }

    /**
     * Anchored on both ends, so only a whole entry such as "支出12.5元" matches, giving (EXPEND,
     * "12.5"). Text with a prefix or a comma returns null.
     */
    private fun parseDirectionMoney(text: String): Pair<TransactionTemplateType, String>? {
        val match = Regex("^(支出|收入)([0-9]+(\\.[0-9]{1,2})?)元$").find(text) ?: return null
        val type = if (match.groupValues[1] == "支出") TransactionTemplateType.EXPEND else TransactionTemplateType.INCOME
        return type to match.groupValues[2]
    }

    private fun applyBillDetailMoney(rawAmount: String, bean: TransactionDTO, type: TransactionTemplateType? = null) {
        val normalized = normalizeMoneyText(rawAmount)
        bean.money = getMoneyFromText(normalized)
        // An explicit type wins. Otherwise a leading "-" means EXPEND and anything else means
        // INCOME. For example "-8.00" gives EXPEND, while "8.00" or "+8.00" gives INCOME.
        bean.transactionTemplateType = type ?: if (normalized.startsWith("-")) {
            TransactionTemplateType.EXPEND
        } else {
            TransactionTemplateType.INCOME
        }
    }

    /**
     * Call once per entry with the entry after it and its index. Index 0 is handled as the header.
     * Any exception is swallowed, leaving whatever fields were already set.
     */
    fun analysisBillDetailV2(textStr: String, nextStr: String, position: Int, bean: TransactionDTO) {
        try {
            if (position == 0) {
                // The amount beside the header is applied first. A card line of the form "商户,支出x元"
                // or "商户,收入x元" then overrides the money and forces the type.
                if (looksLikeMoney(nextStr)) {
                    applyBillDetailMoney(nextStr, bean, null)
                }

                val payCardInfo = extractPayCardInfo(textStr)
                if (payCardInfo != null) {
                    val (merchant, amount) = payCardInfo
                    applyBillDetailMoney(amount, bean, TransactionTemplateType.EXPEND)
                    bean.remark = merchant
                } else {
                    val incomeCardInfo = extractIncomeCardInfo(textStr)
                    if (incomeCardInfo != null) {
                        val (merchant, amount) = incomeCardInfo
                        applyBillDetailMoney(amount, bean, TransactionTemplateType.INCOME)
                        bean.remark = merchant
                    }
                }

                // A card merchant takes precedence; otherwise the raw header text becomes the
                // remark unless it is noise.
                if (bean.remark == "" && !isNoiseRemark(textStr)) {
                    bean.remark = textStr
                }
            }

            // This fallback runs at every position, but only while money is still empty, so the
            // first amount found wins.
            if (bean.money.isEmpty()) {
                val directionMoney = parseDirectionMoney(textStr)
                if (directionMoney != null) {
                    val (type, amount) = directionMoney
                    applyBillDetailMoney(amount, bean, type)
                } else if (looksLikeMoney(textStr)) {
                    applyBillDetailMoney(textStr, bean, null)
                }
            }

            // Label entries: the value sits in nextStr.
            when (textStr) {
                "商品" -> {
                    if (nextStr.isNotEmpty() && bean.remark == "") {
                        if (bean.remark.isNotEmpty()) {
                            bean.remark = "${bean.remark}-$nextStr"
                        } else {
                            bean.remark = nextStr
                        }
                    }
                }

                "交易单号", "转账单号" -> {
                    if (nextStr.isNotEmpty()) {
                        bean.uniqueNo = nextStr
                    }
                }

                "支付成功" -> {
                    // Forces EXPEND even if a sign earlier implied INCOME.
                    bean.transactionTemplateType = TransactionTemplateType.EXPEND
                }

                "支付方式" -> {
                    var capitalNameStr = nextStr
                    // Keeps the text before "银行", so "某某银行(1234)" becomes "某某". A value without
                    // "银行" is kept whole, and an empty value yields a Capital named "".
                    if (capitalNameStr.isNotEmpty() && capitalNameStr.contains("银行")) {
                        val capitalName = capitalNameStr.split("银行")
                        if (capitalName.isNotEmpty()) {
                            capitalNameStr = capitalName[0]
                        }
                    }
                    bean.capital = Capital(name = capitalNameStr)
                }

                "到账时间", "支付时间", "收款时间", "退款时间", "转账时间" -> {
                    if (nextStr.isNotEmpty()) {
                        // The date format is chosen by whether the value contains a hyphen. The
                        // menu is flagged only when the stamp is non-zero.
                        bean.time = if (nextStr.contains("-")) {
                            TimeUtils.dateToStamp(nextStr, "yyyy-MM-dd HH:mm:ss")
                        } else {
                            TimeUtils.dateToStamp(nextStr, "yyyy年MM月dd日 HH:mm:ss")
                        }
                        if (bean.time != 0L) {
                            bean.isShowMenu = true
                        }
                    } else if (textStr.contains("年") && textStr.contains("月") && textStr.contains("日")) {
                        bean.time = TimeUtils.dateToStamp(textStr, "yyyy年MM月dd日 HH:mm:ss")
                        if (bean.time != 0L) {
                            bean.isShowMenu = true
                        }
                    }
                }
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Position 2 holds the remark, position 3 "已支付…" marks an expense and position 4 "已收到…" marks
     * income. The time is the moment of parsing.
     */
    fun analysisGroupPay(textStr: String, position: Int, bean: TransactionDTO) {

        when(position) {
            3 -> {
                if (textStr.startsWith("已支付")) {
                    bean.money = getMoneyFromText(textStr)
                    bean.transactionTemplateType = TransactionTemplateType.EXPEND
                    bean.time = System.currentTimeMillis()
                    bean.isShowMenu = true
                }
            }
            4 -> {
                if (textStr.startsWith("已收到")) {
                    bean.money = getMoneyFromText(textStr)
                    bean.transactionTemplateType = TransactionTemplateType.INCOME
                    bean.time = System.currentTimeMillis()
                    bean.isShowMenu = true
                }
            }
        }

        when (position) {
            2 -> {
                bean.remark = textStr
            }
        }
    }

    /**
     * The amount is read from the entry after the "你已收款" heading. Here the time is parsed only in
     * the 年月日 format and does not affect isShowMenu.
     */
    fun analysisRemittance(textStr: String,nextStr: String,bean: TransactionDTO) {
        if (textStr.startsWith("你已收款")) {
            bean.money = getMoneyFromText(nextStr)
            bean.transactionTemplateType = TransactionTemplateType.INCOME
            bean.isShowMenu = true
            bean.remark = "微信收款"
        }
        if(textStr == "收款时间") {
            bean.time = TimeUtils.dateToStamp(nextStr,"yyyy年MM月dd日 HH:mm:ss")
        }
    }

    /**
     * The checks run in a fixed order and each branch returns, so one call applies at most one
     * rule. For "零钱,支出0.01元" the remark becomes "零钱" and the money is taken from "支出0.01元". Only
     * the first two comma pieces are used.
     */
    fun analysisBillDetail(textStr: String, nextStr: String, bean: TransactionDTO) {
        //cut_text: [零钱,支出0.01元]
        if (textStr.contains(",收入") && textStr.endsWith("元")) {
            val array = textStr.split(",")
            bean.remark = array[0]
            bean.money = getMoneyFromText(array[1])
            bean.transactionTemplateType = TransactionTemplateType.INCOME
            return
        }
        if (textStr.contains(",支出") && textStr.endsWith("元")) {
            val array = textStr.split(",")
            bean.remark = array[0]
            bean.money = getMoneyFromText(array[1])
            bean.transactionTemplateType = TransactionTemplateType.EXPEND
            return
        }

        if (textStr == "支付时间" || textStr == "转账时间" || textStr == "退款时间" || textStr == "收款时间" || textStr == "到账时间") {
            if (nextStr.isNotEmpty()) {
                bean.time = if (nextStr.contains("-")) {
                    TimeUtils.dateToStamp(nextStr,"yyyy-MM-dd HH:mm:ss")
                } else {
                    TimeUtils.dateToStamp(nextStr,"yyyy年MM月dd日 HH:mm:ss")
                }
                // Set to false again when the stamp is zero, so a later unparsable time can hide
                // the menu.
                bean.isShowMenu = bean.time != 0L
                return
            }
            if (textStr.contains("年") && textStr.contains("月") && textStr.contains("日")) {
                bean.time = TimeUtils.dateToStamp(textStr,"yyyy年MM月dd日 HH:mm:ss")
                bean.isShowMenu = bean.time != 0L
            }
            return
        }

        if (textStr == "商品") {
            if (nextStr.isNotEmpty()) {
                if (bean.remark.isNotEmpty()) {
                    // Appends to an existing remark with "-". For example remark "零钱" and value
                    // "奶茶" give "零钱-奶茶".
                    bean.remark = "${bean.remark}-$nextStr"
                } else {
                    bean.remark = nextStr
                }
            }
            return
        }

        if (textStr == "支付方式") {
            var capitalNameStr = nextStr
            if (capitalNameStr.isNotEmpty() && capitalNameStr.contains("银行")) {
                val capitalName = capitalNameStr.split("银行")
                if (capitalName.isNotEmpty()) capitalNameStr = capitalName[0]
            }
            bean.capital = Capital(name = capitalNameStr)
            return
        }

        if (textStr == "交易单号" || textStr == "转账单号") {
            if (nextStr.isNotEmpty()) {
                bean.uniqueNo = nextStr
            }
            return
        }

    }

    /**
     * 匹配"xxx,支出1.0元"
     * 服务商   钱
     */
    fun extractPayCardInfo(text: String): Pair<String, String>? {
        try {
            // The lazy prefix with find takes the first comma followed by 支出. The amount allows
            // digits with optional decimals but no thousands separators. For example "商户A,支出1.0元"
            // gives ("商户A", "1.0").
            val pattern = """(.+?),支出(\d+(\.\d+)?)元""".toRegex()
            val matchResult = pattern.find(text)
            return matchResult?.destructured?.let { (str1, str2) ->
                Pair(str1, str2)
            }
        }catch (_: Exception) {}
        return null
    }

    /**
     * 匹配"xxx,收入1.0元"
     * 服务商   钱
     */
    fun extractIncomeCardInfo(text: String): Pair<String, String>? {
        try {
            // Same shape as the expense pattern, keyed on 收入 instead.
            val pattern = """(.+?),收入(\d+(\.\d+)?)元""".toRegex()
            val matchResult = pattern.find(text)
            return matchResult?.destructured?.let { (str1, str2) ->
                Pair(str1, str2)
            }
        }catch (_: Exception) {}
        return null
    }

    /**
     * 匹配"6个红包共11.00元"
     * 红包个数   钱
     */
    fun extractPayRedPacketInfo(text: String): Pair<String, String>? {
        try {
            // The first digit run is the count, then any non-digits are skipped. The amount needs
            // exactly two decimals, so "6个红包共11.00元" gives ("6", "11.00") while "6个红包共11元" gives
            // null.
            val pattern = """(\d+)\D+(\d+\.\d{2})元""".toRegex()
            val matchResult = pattern.find(text)
            return matchResult?.destructured?.let { (str1, str2) ->
                Pair(str1, str2)
            }
        }catch (_: Exception) {}
        return null
    }

}
