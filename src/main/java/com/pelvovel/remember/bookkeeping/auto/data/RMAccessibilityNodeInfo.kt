package com.pelvovel.remember.bookkeeping.auto.data

import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.auto.bean.CustomAnalysisBean

/**
 * Tree snapshot of a screen node; a null child list counts as zero children.
 */
data class RMAccessibilityNodeInfo(
    //到可以使用rootInActiveWindow的时候切换成对应Node
    val isRoot: Boolean,
    private val childList: List<RMAccessibilityNodeInfo?>?,
    val className: String? = null,
    val text: String? = null,
    val contentDescription: String?,
    var rootInActiveWindow: AccessibilityNodeInfo?
){
    fun getChildCount(): Int =  if (childList != null) childList.size else 0

    fun getChild(index: Int): RMAccessibilityNodeInfo? {
        return if(index < getChildCount()) childList!![index]
        else null
    }

    fun getText(index: Int): String? {
        return if(index < getChildCount()) getChild(index)?.text
        else null
    }

    fun findText(posList:Array<Int>): String? = findNode(posList)?.text

    /**
     * Follows child indexes down from this node, e.g. [0,2] is child 2 of child 0. Any
     * out-of-range step returns null, and an empty list returns this node.
     */
    fun findNode(posList:Array<Int>):RMAccessibilityNodeInfo?{
        var node: RMAccessibilityNodeInfo = this
        posList.forEach {
            if(it >= node.getChildCount()){
                return null
            }else{
                node = node.getChild(it)?:return null
            }
        }
        return node
    }



    //节点结构解析
    fun structInfo(prefix: String = "",currentIndex: Int = 0): String  {
        // Paths build up index by index: "root", then "root,0", then "root,0,1".
        val location = if(prefix.isEmpty())  "root" else "$prefix,${currentIndex}"
        val builder = StringBuilder().apply {
            append("($location)$className")
            // Empty text or description is left out rather than printed as a blank field.
            if(!text.isNullOrEmpty()) append(" Text:$text")
            if(!contentDescription.isNullOrEmpty()) append(" ContentDescription:$contentDescription")
        }
        if(getChildCount() == 0) return builder.toString()
        else (0 until getChildCount()).forEach{ index ->
            val currentChild = getChild(index)
            if(currentChild != null){
                builder.append("\n").append(currentChild.structInfo(location,index))
            }
        }
        return builder.toString()
    }


    //布局解析
    fun layoutStructInfo(prefix: String = "",currentIndex: Int = 0): String  {
        val location = if(prefix.isEmpty())  "root" else "$prefix,${currentIndex}"
        val builder = StringBuilder().apply {
            append("($location)$className")
        }
        if(getChildCount() == 0) return builder.toString()
        else (0 until getChildCount()).forEach{ index ->
            val currentChild = getChild(index)
            if(currentChild != null){
                builder.append("\n").append(currentChild.layoutStructInfo(location,index))
            }
        }
        return builder.toString()
    }
}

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
    for (i in 0 until childCount) {
        val child = getChild(i) ?: continue
        if (child.viewIdResourceName.default() == id) {
            item.count++
            val text = child.text
            val contentDescription = child.contentDescription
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
        child.countLayoutId(id, item)
    }
    return item
}


// 获取默认值
fun String?.default(default: String = ""): String {
    return if (this.isNullOrBlank()) default else this
}

// 获取根目录下全部数据
fun AccessibilityNodeInfo.getAllData(
    dataArrayList: ArrayList<String>,
    rootInfo: AccessibilityNodeInfo?
) {
    rootInfo ?: return
    if (rootInfo.childCount > 0) {
        for (i in 0 until rootInfo.childCount) {
            rootInfo.getChild(i)?.let {
                // Only leaf nodes add strings, in depth-first order; parents recurse instead.
                if (it.childCount > 0) {
                    this.getAllData(dataArrayList, it)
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
