/*
 * Copies an accessibility node's class name, text, id, description and five state flags, and can
 * keep the node itself. As a data class, its equality and hashing use all ten properties,
 * including the node reference.
 */
package com.pelvovel.remember.bookkeeping.bean

import android.view.accessibility.AccessibilityNodeInfo

data class NodeWrapper(
    var className: String,
    var text: String? = null,
    var id: String? = null,
    var description: String? = null,
    var isClickable: Boolean = false,
    var isScrollable: Boolean = false,
    var isEditable: Boolean = false,
    var isSelected : Boolean = false,
    var isChecked : Boolean = false,
    var nodeInfo: AccessibilityNodeInfo? = null
) {
    /**
     * Always prints the first seven properties, with nulls shown as "null"; the selected, checked
     * and node properties are left out.
     */
    override fun toString(): String {
        return "className = $className " +
                "→ text = $text " +
                "→ id = $id " +
                "→ description = $description " +
                "→ isClickable = $isClickable " +
                "→ isScrollable = $isScrollable " +
                "→ isEditable = $isEditable";
    }

    /**
     * Adds text, id and description only when they are not blank, and each flag only when it is
     * true. For example, a clickable Button with text "OK" gives "className = Button → text = OK →
     * isClickable = true".
     */
    fun toSimpleString():String {
        val builder = StringBuilder()
        builder.append("className = $className")
        if (!text.isNullOrBlank()) builder.append(" → text = $text")
        if (!id.isNullOrBlank()) builder.append(" → id = $id")
        if (!description.isNullOrBlank()) builder.append(" → description = $description")
        if(isClickable) builder.append(" → isClickable = $isClickable")
        if(isScrollable) builder.append(" → isScrollable = $isScrollable")
        if(isEditable) builder.append(" → isEditable = $isEditable")
        if(isSelected) builder.append(" → isSelected = $isSelected")
        if(isChecked) builder.append(" → isChecked = $isChecked")
        return builder.toString()
    }
}
