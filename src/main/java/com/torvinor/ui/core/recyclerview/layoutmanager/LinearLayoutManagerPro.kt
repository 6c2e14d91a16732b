package com.torvinor.ui.core.recyclerview.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The list layout of the UI library's RecyclerView.init.
 */
class LinearLayoutManagerPro(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
