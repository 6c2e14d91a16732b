/*
 * Turns an accessibility content-change bitmask into readable flag names. The flag table is built
 * from lists grouped by the API level that introduced each flag. On the first call it adds only
 * the groups the running device supports, then caches the result in a file-level variable.
 * prettyContentChangeTypes tests every cached flag against the mask and joins the matching names,
 * falling back to an undefined or raw-value label.
 */
package com.pelvovel.remember.bookkeeping.auto.data

import android.os.Build
import android.view.accessibility.AccessibilityEvent
import androidx.annotation.RequiresApi

/**
 * This stays null until the first lookup and then holds the device-specific table for the life of
 * the process.
 */
private var initList: List<AccessibilityContentChangeType>? = null

private val lowList = listOf(
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_SUBTREE,
        "CONTENT_CHANGE_TYPE_SUBTREE"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_TEXT,
        "CONTENT_CHANGE_TYPE_TEXT"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_CONTENT_DESCRIPTION,
        "CONTENT_CHANGE_TYPE_CONTENT_DESCRIPTION"
    )
)

/**
 * The annotation only informs lint. The SDK checks in getSupportContentChangeTypes decide whether
 * these entries join the table.
 */
@RequiresApi(Build.VERSION_CODES.P)
private val sdk28List = listOf(
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_TITLE,
        "CONTENT_CHANGE_TYPE_PANE_TITLE"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_APPEARED,
        "CONTENT_CHANGE_TYPE_PANE_APPEARED"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_PANE_DISAPPEARED,
        "CONTENT_CHANGE_TYPE_PANE_DISAPPEARED"
    )
)

@RequiresApi(Build.VERSION_CODES.R)
private val sdk30List = listOf(
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_STATE_DESCRIPTION,
        "CONTENT_CHANGE_TYPE_STATE_DESCRIPTION"
    )
)

@RequiresApi(Build.VERSION_CODES.S_V2)
private val sdk32List = listOf(
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_DRAG_STARTED,
        "CONTENT_CHANGE_TYPE_DRAG_STARTED"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_DRAG_DROPPED,
        "CONTENT_CHANGE_TYPE_DRAG_DROPPED"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_DRAG_CANCELLED,
        "CONTENT_CHANGE_TYPE_DRAG_CANCELLED"
    )
)

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
private val sdk34List = listOf(
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_CONTENT_INVALID,
        "CONTENT_CHANGE_TYPE_CONTENT_INVALID"
    ),
    AccessibilityContentChangeType(
        AccessibilityEvent.CONTENT_CHANGE_TYPE_ERROR,
        "CONTENT_CHANGE_TYPE_ERROR"
    )
)

private fun getSupportContentChangeTypes(): List<AccessibilityContentChangeType> {
    // Later calls return the cached table without rebuilding it or checking the SDK again.
    initList?.let {
        return it
    }
    // The groups are appended in ascending API order, so names always print oldest flag first.
    val list = mutableListOf<AccessibilityContentChangeType>().apply {
        addAll(lowList)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            addAll(sdk28List)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            addAll(sdk30List)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            addAll(sdk32List)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            addAll(sdk34List)
        }
    }
    // The finished list is stored as the cache before it is returned.
    return list.also {
        initList = it
    }
}

/**
 * Example: a mask of 3 has the SUBTREE (1) and TEXT (2) bits, and yields
 * "CONTENT_CHANGE_TYPE_SUBTREE, CONTENT_CHANGE_TYPE_TEXT".
 */
fun Int.prettyContentChangeTypes(): String {
    val names = if (this == 0) {
        "CONTENT_CHANGE_TYPE_UNDEFINED"
    } else {
        getSupportContentChangeTypes()
            .filter { (it.value and this) == it.value }
            .joinToString {
                it.name
            }
    }
    // If no flag matches, the raw number is shown. On a device older than API 28, a mask of 8
    // (PANE_TITLE) gives "value:8".
    return names.ifEmpty {
        "value:$this"
    }
}
