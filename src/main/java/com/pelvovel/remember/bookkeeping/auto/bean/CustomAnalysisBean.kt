/*
 * Plain mutable holder whose count starts at zero and whose textList starts empty.
 */
package com.pelvovel.remember.bookkeeping.auto.bean

/**
 * Tally of countLayoutId: how many nodes carry a resource id, and their distinct texts.
 */
class CustomAnalysisBean {
    var count: Int = 0
    val textList: ArrayList<String> = arrayListOf()
}
