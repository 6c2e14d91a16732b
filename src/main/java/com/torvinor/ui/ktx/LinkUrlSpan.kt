/*
 * Styles a link with an optional color and a settable underline, and on click passes its URL to an
 * optional callback instead of URLSpan's own handling.
 */
package com.torvinor.ui.ktx

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

class LinkUrlSpan(
    url: String,
    var textColor: Int? = null,
    var isUnderLine: Boolean = false,
    var urlClickCallback: ((url: String) -> Unit)? = null
) : URLSpan(url) {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = isUnderLine
        textColor?.also { ds.color = it }
    }

    override fun onClick(widget: View) {
        urlClickCallback?.invoke(url)
    }
}
