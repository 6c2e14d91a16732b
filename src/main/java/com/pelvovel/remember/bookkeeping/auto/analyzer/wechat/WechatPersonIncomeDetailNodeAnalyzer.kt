/*
 * Reads the text list captured from a WeChat collection-detail page and, when it finds both an
 * amount and a time, reports one income transaction through the callback. analyze checks the page
 * name, then slides a three-text window over contentList and hands each window to
 * analysisBillDetail. analysisBillDetail writes into one shared AnalysisResultInfo, so when a
 * label appears again, the last match wins. Nothing is reported for another page, an empty list or
 * a missing field.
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

class WechatPersonIncomeDetailNodeAnalyzer(private val wechatAnalyzer: WechatAnalyzer): NodeAnalyzer {

  companion object {
    private const val TAG = "WechatTransactionDetailNodeAnalyzer"
  }


  override fun analyze(node: AnalysisResultData, onAnalysisResult: (TransactionAnalyzerResult) -> Unit) {
    autoLogger?.run { if (isOpenLog) info("[$TAG]开始解析") }
    // 判断当前页面名称是否为收款详情
    if (node.currentPageName != WechatAnalyzer.WECHAT_SHOUKUAN_DETAIL) {
      autoLogger?.run { if (isOpenLog) info("[$TAG]lastWindowStateChangedClassName条件不满足${node.currentPageName}") }
      return
    }
    val contentList = node.contentList
    // 创建收款信息结果对象
    val incomeBean = AnalysisResultInfo()
    if (contentList.size == 0) {
      autoLogger?.run { if (isOpenLog) info("[$TAG]contentList.size==0") }
    } else {
      // 遍历内容列表，解析收款信息
      for (i in 0 until contentList.size) {
        val text = contentList[i]
        // Past the end of the list, the window is padded with empty strings. With five items, i =
        // 3 gives nextText = item 4 and nextText2 = "", and i = 4 gives two empty strings.
        val nextText = if (i < contentList.size - 1) contentList[i + 1] else ""
        val nextText2 = if (i < contentList.size - 2) contentList[i + 2] else ""
        analysisBillDetail(text, nextText, nextText2, incomeBean)
      }
      // 判断是否解析出金额和时间
      if (incomeBean.money.isNotEmpty() && incomeBean.dateTime != 0L) {
        onAnalysisResult.invoke(
            TransactionAnalyzerResult(
                  Platform.WECHAT,
                  AnalyzerType.TRANSACTION_DETAIL,
                  hashMapOf(),
                  incomeBean.type,
                  TransactionMoney("", "", incomeBean.money, ""),
                  incomeBean.discount,
                  incomeBean.categoryTokens,
                  incomeBean.fromCapitalTokens,
                  incomeBean.toCapitalTokens,
                  incomeBean.remark,
                  incomeBean.dateTime
                )
        )
      } else {
        autoLogger?.run { if (isOpenLog) info("[$TAG]money为空或者时间为空" + incomeBean.money) }

      }
    }
  }

  fun analysisBillDetail(
    textStr1: String,
    textStr2: String,
    textStr3: String,
    bean: AnalysisResultInfo
  ) {
    try {
      //收款金额
      if (textStr1 == "返回" && textStr3.startsWith("￥")) {
        bean.type = TransactionType.INCOME
        bean.money = getMoneyFromText(textStr3)
        return
      }
      // 收款时间
      if (textStr1 == "收款时间" && textStr2.isNotEmpty()) {
        // The date pattern is picked by separator: a dash selects the dashed form, 年 selects the
        // Chinese form, and anything else falls back to slashes. If dateToStamp throws, the catch
        // below leaves dateTime as it was.
        if (textStr2.contains("-")) {
          bean.dateTime = dateToStamp(textStr2, "yyyy-MM-dd HH:mm:ss")
        } else if (textStr2.contains("年")) {
          bean.dateTime = dateToStamp(textStr2, "yyyy年MM月dd日 HH:mm:ss")
        } else {
          bean.dateTime = dateToStamp(textStr2, "yyyy/MM/dd HH:mm:ss")
        }

        return
      }
    } catch (e: Exception) {
      // 解析失败时忽略
    }

  }

}
