package com.pelvovel.remember.bookkeeping.auto.data

import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.auto.bean.CustomAnalysisBean

/**
 * RootInActiveWindowInfo
 * 统计改该root node下面resourceId 个数
 */
fun AccessibilityNodeInfo?.countLayoutId(
    id: String,
    item: CustomAnalysisBean
): CustomAnalysisBean {
    // A null node leaves the accumulator unchanged, so callers can always use the returned item.
    if (this == null) return item
    val len = childCount
    for (i in 0 until len) {
        val it = getChild(i) ?: continue
        if (it.viewIdResourceName.default() == id) {
            item.count++
            val text = it.text
            val contentDescription = it.contentDescription
            // Text wins over contentDescription; the description is read only when text is null.
            if (text != null) {
                if (!item.textList.contains(text)) {
                    item.textList.add(text.toString())
                }
            } else if (contentDescription != null) {
                if (!item.textList.contains(contentDescription)) {
                    item.textList.add(contentDescription.toString())
                }
            }
        }
        // Every child is searched, matched or not, and all calls add to the same item.
        it.countLayoutId(id, item)
    }
    return item
}


// 获取默认值
fun String?.default(default: String = ""): String {
    return if (this.isNullOrBlank()) default else this
}

// 获取根目录下全部数据
fun AccessibilityNodeInfo.getAllDate(
    dataArrayList: ArrayList<String>,
    rootInfo: AccessibilityNodeInfo?
) {
    rootInfo ?: return
    if (rootInfo.childCount > 0) {
        for (i in 0 until rootInfo.childCount) {
            rootInfo.getChild(i)?.let {
                // Only leaf nodes add strings, in depth-first order; parents recurse instead.
                if (it.childCount > 0) {
                    this.getAllDate(dataArrayList, it)
                } else if (it.text != null && it.text.isNotEmpty()) {
                    dataArrayList.add(it.text.toString())
                } else if (it.contentDescription != null && it.contentDescription.isNotEmpty()) {
                    dataArrayList.add(it.contentDescription.toString())
                }
            }
        }
    }
}

fun AccessibilityNodeInfo.asInfo(
    isRoot: Boolean = true,
    rootInActiveWindow: AccessibilityNodeInfo?,
): RMAccessibilityNodeInfo {
    val len = this.childCount
    // Leaves get a null list. A null child keeps a null slot, so positions match getChild indexes.
    val childList = if (len == 0) null else ArrayList<RMAccessibilityNodeInfo?>().apply {
        for (i in 0 until len) {
            val node = this@asInfo.getChild(i)
            this@apply.add(node?.asInfo(false, rootInActiveWindow))
        }
    }
    return RMAccessibilityNodeInfo(
        isRoot,
        childList,
        this.className?.toString(),
        this.text?.toString(),
        this.contentDescription?.toString(),
        rootInActiveWindow
    )
}
