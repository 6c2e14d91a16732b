package com.pelvovel.remember.bookkeeping.auto.data

import java.io.Serializable

/**
 * 用于将解析文本给到AI的数据
 */
data class AnalysisResultData(
    /**
     * 布局信息
     */
    val layoutInfo: String = "",
    /**
     * 布局节点List
     */
    val contentList: ArrayList<String>,
    /**
     * 当前所在的页面信息
     */
    val currentPageName: String,
    /**
     * 当前的包名
     */
    val packageName: String,
) : Serializable
