package com.pelvovel.remember.bookkeeping.auto.data

import android.view.accessibility.AccessibilityNodeInfo

/**
 * Tree snapshot of a screen node; a null child list counts as zero children.
 */
data class RMAccessibilityNodeInfo(
    //到可以使用rootInActiveWindow的时候切换成对应Node
    val isRoot: Boolean,
    private val childList: List<RMAccessibilityNodeInfo>?,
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
            if(text.isNullOrEmpty()) else append(" Text:$text")
            if(contentDescription.isNullOrEmpty()) else append(" ContentDescription:$contentDescription")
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
