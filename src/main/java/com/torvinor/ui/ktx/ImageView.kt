/*
 * Decodes a bitmap on the IO dispatcher and sets it on the main thread, with the view's tag as the
 * guard against stale results.
 */
package com.torvinor.ui.ktx

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the image at [url] (http(s) address or file path), read off the main thread. The view
 * keeps the url as its tag, so a late answer for an older url is dropped; a failed read leaves the
 * view as it was.
 */
fun ImageView.load(url: String) {
    tag = url
    // Each call starts its own coroutine in a new scope that is not tied to the view, so a newer
    // call does not cancel an older load; only the tag check drops the older result.
    CoroutineScope(Dispatchers.Main).launch {
        val bitmap = withContext(Dispatchers.IO) {
            // A read or decode failure becomes null here, and so does a null from BitmapFactory,
            // so both end in the same skip.
            runCatching {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                } else {
                    BitmapFactory.decodeFile(File(url).path)
                }
            }.getOrNull()
        }
        if (bitmap != null && tag == url) {
            setImageBitmap(bitmap)
        }
    }
}
