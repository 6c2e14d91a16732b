/*
 * Builds an income transaction from WeChat's transfer-detail page. analyze checks the page name,
 * then pairs each text with the next and passes the pair to analysisRemittance. analysisRemittance
 * fills one shared AnalysisResultInfo from three labels: the received line, the collection time
 * and the transfer note. A result is reported only when both the amount and the time were found,
 * and its type is always INCOME, whatever the bean holds.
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

class WechatTransferIncomeNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer) : NodeAnalyzer {

  companion object {
    private const val TAG = "WechatTransferIncomeNodeAnalyzer"
  }


  override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
    autoLogger?.run { if (isOpenLog) info("[$TAG]开始解析")
    }
    // 判断当前页面名称是否为转账收款
    if (node.currentPageName != WechatAnalyzer.RemittanceDetailUI) {
      autoLogger?.run { if (isOpenLog) info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}") }
      return
    }
    val contentList = node.contentList
    if (contentList.size == 0) {
      autoLogger?.run { if (isOpenLog) info("[$TAG]contentList.size==0") }
    } else {
      // 创建收款信息结果对象
      val incomeBean = AnalysisResultInfo()
      // 遍历内容列表，解析收款信息
      for (i in 0 until contentList.size) {
        // This check does not depend on i, so a one-text list skips every pass and ends in the
        // failure log.
        if (contentList.size < 2) {
          continue
        }
        val text = contentList[i]
        val nextText = if (i < contentList.size - 1) contentList[i + 1] else ""
        analysisRemittance(text, nextText, incomeBean)
      }
      // 判断是否解析出金额和时间
      if (incomeBean.money.isNotEmpty() && incomeBean.dateTime != 0L) {
        onAnalysisResult.invoke(
          TransactionAnalyzerResult(
              Platform.WECHAT,
              AnalyzerType.TRANSFER_PAY_INCOME,
              hashMapOf(),
              TransactionType.INCOME,
              TransactionMoney("", "", incomeBean.money, ""),
              incomeBean.discount,
              incomeBean.categoryTokens,
              incomeBean.fromCapitalTokens,
              incomeBean.toCapitalTokens,
              incomeBean.remark,
              incomeBean.dateTime
            )
        )
        return
      } else {
        // 解析失败，记录日志
        autoLogger.let { if (it != null && it.isOpenLog) it.info("[$TAG]money为空或者时间为空") }

      }
    }
  }


  /**
   * 解析微信转账信息
   */
  fun analysisRemittance(
    textStr: String,
    nextStr: String,
    bean: AnalysisResultInfo
  ) {
    //微信转账收款
    if (textStr.startsWith("你已收款")) {
      // The amount is read from the text after the received line, not from the line itself.
      bean.money = getMoneyFromText(nextStr)
      bean.type = TransactionType.INCOME
      // A 转账说明 note replaces this default remark only if that label comes later in the list. A
      // note seen earlier is overwritten here.
      bean.remark = "微信收款"
      if (!bean.toCapitalTokens.contains("零钱")) {
        bean.toCapitalTokens.add("零钱")
      }
    }
    // 收款时间
    if (textStr == "收款时间"){
        // Only the Chinese date pattern is tried. No try/catch surrounds these calls, so an
        // exception from dateToStamp or getMoneyFromText propagates out of analyze.
        bean.dateTime = dateToStamp(nextStr, "yyyy年MM月dd日 HH:mm:ss")
    }
    if (textStr == "转账说明"){
      bean.remark = nextStr
    }
  }


}
