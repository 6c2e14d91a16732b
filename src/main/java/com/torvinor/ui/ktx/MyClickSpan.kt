/*
 * Clickable span drawn like LinkUrlSpan: underline is always set from isUnderLine and color only
 * when textColor is non-null; a click hands the clicked view to the optional callback.
 */
package com.torvinor.ui.ktx

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class MyClickSpan(
    var textColor: Int? = null,
    var isUnderLine: Boolean = false,
    var clickCallback: ((view: View) -> Unit)? = null
) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderLine
        textColor?.also { ds.color = it }
    }

    override fun onClick(widget: View) {
        clickCallback?.invoke(widget)
    }
}
