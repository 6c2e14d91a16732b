/*
 * Shows a bottom-anchored overlay dialog that lists categories in rows of up to five and reports
 * the tapped category to the caller. The constructor builds and styles the window, wires the
 * adapter's two click hooks, applies the theme, fills the list and shows the dialog at once, so
 * callers never call show themselves. Later calls to updateCategoryList regroup the rows and
 * replace them on the same adapter. A selection first runs onSelectCallback and then dismisses,
 * which in turn fires the supplied onDismiss listener.
 */
package com.pelvovel.remember.bookkeeping.service

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.CategoryChoiceAdapter
import com.pelvovel.remember.bookkeeping.bean.CategoryListVO
import com.pelvovel.remember.bookkeeping.databinding.DialogCategoryChoiceBinding
import com.pelvovel.remember.bookkeeping.repository.model.Category

class CategoryPicker(
    private val context: Context,
    categoryList: List<Category>,
    theme: Int,
    onDismiss: DialogInterface.OnDismissListener,
    private val onSelectCallback: (category: Category?) -> Unit
) {
    private val dialog: AlertDialog
    private val mBinding: DialogCategoryChoiceBinding
    private val mAdapter = CategoryChoiceAdapter()

    init {
        dialog = AlertDialog.Builder(context).create()
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_category_choice, null)
        mBinding = DialogCategoryChoiceBinding.bind(view)
        dialog.setView(view)

        // Fires on every dismissal, whether it comes from a selection or from the user closing the
        // dialog.
        dialog.setOnDismissListener(onDismiss)

        //全局参数设置
        dialog.window?.let { dialogWindow ->
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // Window.insetsController exists only from API 30, so the status and navigation bars
            // are shown explicitly there, and older versions keep the default.
            when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                true -> {
                    dialogWindow.insetsController?.show(WindowInsetsCompat.Type.statusBars())
                    dialogWindow.insetsController?.show(WindowInsetsCompat.Type.navigationBars())
                }

                else -> Unit
            }

            //窗口层级处理
            dialogWindow.setDimAmount(0.1f)
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.BOTTOM
            // Overlay window types let the dialog appear without an activity window; from API 26
            // the application overlay type must be used, and either type needs the app to hold the
            // overlay permission.
            lp?.run {
                when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    true -> type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

                    else -> type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            lp.windowAnimations = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            dialogWindow.attributes = lp
        }

        // Both a whole-row click and a click on a child cell end the same way: the category goes
        // to the caller and the dialog closes.
        mAdapter.setOnItemWithViewClick { category, _, _ ->
            onSelectCallback(category)
            dialog.dismiss()
        }
        mAdapter.setOnChildClick { category, _, _, _ ->
            onSelectCallback(category)
            dialog.dismiss()
        }

        mBinding.rvList.apply {
            this.adapter = mAdapter
            this.layoutManager = LinearLayoutManager(this.context)
        }

        // The dark flag is set on the adapter before the rows are supplied.
        updateTheme(theme)
        updateCategoryList(categoryList)

        dialog.show()
    }

    fun updateCategoryList(categoryList: List<Category>) {
        mAdapter.setList(generateCategoryData(categoryList))
    }

    /**
     * Splits the flat list into consecutive groups of five, each wrapped in a CategoryListVO. For
     * example, 7 categories buffer indices 0–3, index 4 closes a row of 5, indices 5–6 are
     * buffered, and the last index closes a row of 2. An empty input returns an empty list.
     */
    private fun generateCategoryData(allDataList: List<Category>): ArrayList<CategoryListVO> {
        val categoryVOList = arrayListOf<CategoryListVO>()
        val childItemList = arrayListOf<Category>()
        for ((index, item) in allDataList.withIndex()) {
            // A 1-based position divisible by five ends a row, and both branches below emit the
            // row and clear the buffer.
            if ((index + 1) % 5 == 0) {
                childItemList.add(item)
                if (index + 1 == allDataList.size) {
                    categoryVOList.add(CategoryListVO().apply {
                        itemList!!.addAll(childItemList)
                    })
                    childItemList.clear()
                } else {
                    categoryVOList.add(CategoryListVO().apply {
                        itemList!!.addAll(childItemList)
                    })
                    childItemList.clear()
                }
            } else {
                childItemList.add(item)
                // The last item closes a short trailing row; without this check, a remainder under
                // five would be dropped.
                if (index + 1 == allDataList.size) {
                    categoryVOList.add(CategoryListVO().apply {
                        itemList!!.addAll(childItemList)
                    })
                }
            }
        }
        return categoryVOList
    }

    //0：跟随系统 1：浅色 2：深色
    private fun updateTheme(theme: Int) {
        // Values other than 0, 1 or 2 match no branch and leave the layout's own background and
        // the adapter's current mode.
        when (theme) {
            0 -> {
                when(context.isDarkMode()) {
                    true -> setDarkUi()
                    else -> setLightUi()
                }
            }
            1 -> setLightUi()
            2 -> setDarkUi()
        }
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    private fun setDarkUi() {
        mBinding.llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
        mAdapter.run {
            setDarkMode(true)
            // A full refresh makes rows that are already bound redraw in the new mode.
            notifyDataSetChanged()
        }
    }

    private fun setLightUi() {
        mBinding.llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
        mAdapter.run {
            setDarkMode(false)
            notifyDataSetChanged()
        }
    }
}
