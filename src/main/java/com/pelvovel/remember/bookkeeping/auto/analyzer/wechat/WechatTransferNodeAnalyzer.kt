/*
 * Runs only on RemittanceDetailUI pages that have at least two text items. analyze pairs each item
 * of contentList with the item after it and hands the pair to analysisRemittance, which fills one
 * AnalysisResultInfo in place. Labels are matched on the current item and their values are read
 * from the next one. The filled bean becomes a WECHAT TRANSFER_PAY result of type PAY for
 * onAnalysisResult. Log lines are written only when autoLogger is set and has logging open.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer.wechat

import com.pelvovel.remember.bookkeeping.auto.analyzer.NodeAnalyzer
import com.pelvovel.remember.bookkeeping.auto.autoLogger
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultData
import com.pelvovel.remember.bookkeeping.auto.data.AnalysisResultInfo
import com.pelvovel.remember.bookkeeping.auto.data.AnalyzerType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.data.TransactionAnalyzerResult
import com.pelvovel.remember.bookkeeping.auto.data.TransactionMoney
import com.pelvovel.remember.bookkeeping.auto.data.TransactionType

/**
 * Reads the transfer detail page from the payer's side ("待…确认收款" or "…已收款") and reports a
 * payment only when both the amount and the time were parsed. The payee's side ("你已收款", "待你收款")
 * belongs to WechatTransferIncomeNodeAnalyzer.
 */
class WechatTransferNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer) : NodeAnalyzer {

  companion object {
    private const val TAG = "WechatTransferNodeAnalyzer"
  }

  override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
    autoLogger?.run { if (isOpenLog) info("[$TAG]开始解析") }
    // 判断当前页面名称是否为转账详情
    if (node.currentPageName != WechatAnalyzer.RemittanceDetailUI) {
      autoLogger?.run { if (isOpenLog) info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}") }
      return
    }
    val contentList = node.contentList
    // Every value sits in the item after its label, so fewer than two items cannot hold a label
    // and its value.
    if (contentList.size < 2) {
      autoLogger?.run { if (isOpenLog) info("[$TAG]contentList.size==${contentList.size}") }
      return
    }
    val payBean = AnalysisResultInfo()
    // The last item is paired with an empty string, so a label in final position yields no value.
    // For ["对方已收款", "¥100.00"] the pairs are ("对方已收款", "¥100.00") and ("¥100.00", "").
    for (i in 0 until contentList.size) {
      val nextText = if (i < contentList.size - 1) contentList[i + 1] else ""
      analysisRemittance(contentList[i], nextText, payBean)
    }
    // 判断是否解析出金额和时间
    if (payBean.money.isNotEmpty() && payBean.dateTime != 0L) {
      onAnalysisResult.invoke(
        TransactionAnalyzerResult(
          Platform.WECHAT,
          AnalyzerType.TRANSFER_PAY,
          hashMapOf(),
          TransactionType.PAY,
          TransactionMoney("", "", payBean.money, ""),
          payBean.discount,
          payBean.categoryTokens,
          payBean.fromCapitalTokens,
          payBean.toCapitalTokens,
          payBean.remark,
          payBean.dateTime
        )
      )
    } else {
      autoLogger?.run { if (isOpenLog) info("[$TAG]money为空或者时间为空${payBean.money}") }
    }
  }

  /**
   * 解析微信转账付款信息
   */
  fun analysisRemittance(
    textStr: String,
    nextStr: String,
    bean: AnalysisResultInfo
  ) {
    // 付款方：待对方确认收款 / 对方已收款，金额在下一项
    val isPayerStatus = (textStr.startsWith("待") && textStr.endsWith("收款") && textStr != "待你收款")
        || (textStr.endsWith("已收款") && !textStr.startsWith("你已收款"))
    // "待对方确认收款" and "对方已收款" match, while "待你收款" and "你已收款" do not. The empty-money check keeps the
    // first match, so a later matching line cannot replace the amount.
    if (isPayerStatus && bean.money.isEmpty()) {
      bean.money = getMoneyFromText(nextStr)
      bean.type = TransactionType.PAY
      bean.remark = "微信转账"
    }
    // 转账时间
    if (textStr == "转账时间") {
      // The next item is read with the pattern yyyy年MM月dd日 HH:mm:ss.
      bean.dateTime = dateToStamp(nextStr, "yyyy年MM月dd日 HH:mm:ss")
    }
    // 转账说明作为备注
    if (textStr == "转账说明") {
      // A 转账说明 item placed after the status line replaces the default remark "微信转账".
      bean.remark = nextStr
    }
  }
}
