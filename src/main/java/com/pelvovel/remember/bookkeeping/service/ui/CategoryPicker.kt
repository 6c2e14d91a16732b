/*
 * Shows a category chooser as a bottom AlertDialog that is built entirely in init. Init inflates
 * and binds the layout, styles the window, wires the clicks and the RecyclerView, applies the
 * theme, fills the list and shows the dialog. Categories are regrouped into rows of five
 * CategoryListVO entries, and the current selection goes to CategoryChoiceAdapter as parent and
 * child ids plus row and in-row positions. Picking any entry, top-level or child, calls
 * onSelectCallback and then dismisses, which fires the caller's onDismiss. updateCategoryList can
 * be called again later to refill the same dialog.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.CategoryChoiceAdapter
import com.pelvovel.remember.bookkeeping.bean.CategoryListVO
import com.pelvovel.remember.bookkeeping.databinding.DialogCategoryChoiceBinding
import com.pelvovel.remember.bookkeeping.helper.AutoBookkeepingOverlayWindowHelper
import com.pelvovel.remember.bookkeeping.repository.model.Category

class CategoryPicker(
    private val context: Context,
    categoryList: List<Category>,
    selectCategoryItem: Category?,
    theme: Int,
    onDismiss: DialogInterface.OnDismissListener,
    private val onSelectCallback: ((item: Category) -> Unit)
) {
    /**
     * Created up front so init can attach the view, listeners and window settings before show() at
     * its end.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context).create()
    private val mBinding: DialogCategoryChoiceBinding
    private val mAdapter = CategoryChoiceAdapter()

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_category_choice, null)
        mBinding = DialogCategoryChoiceBinding.bind(view)
        dialog.setView(view)
        dialog.setOnDismissListener(onDismiss)
        dialog.window?.let {
            // Applied only when the dialog has a window; the dim amount and slide animation are
            // passed on to the helper.
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = it,
                dimAmount = 0.1f,
                animationStyle = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            )
        }

        // Both the top-level and the child click paths report the item first and dismiss after, so
        // the callback runs while the dialog is still showing.
        mAdapter.setOnItemWithViewClick { item, itemId, position ->
            onSelectCallback.invoke(item)
            dialog.dismiss()
        }
        mAdapter.setOnChildClick { item, itemId, topPosition, innerPosition ->
            onSelectCallback.invoke(item)
            dialog.dismiss()
        }
        mAdapter.newUi = false
        mBinding.run {
            rvList.adapter = mAdapter
            rvList.layoutManager = LinearLayoutManager(rvList.context)
        }
        // The theme is set before the list so the adapter already holds its darkMode when setList
        // binds the rows.
        updateTheme(theme)
        updateCategoryList(categoryList, selectCategoryItem)
        dialog.show()
    }

    /**
     * Rebuilds the rows and the selection state. With a null selection only the child flags are
     * cleared, and selectPos stays 0.
     */
    fun updateCategoryList(categoryList: List<Category>, selectCategoryItem: Category?) {
        val list = generateCategoryData(categoryList)

        var pos = 0
        // Cleared first, so a top-level or no selection opens no child left from before.
        mAdapter.needChildOpen = false
        mAdapter.selectChildCategoryId = ""
        if (selectCategoryItem != null) {
            // A non-empty parentId marks a child: its own id and its parent's id are both
            // recorded, and the child row is asked to open.
            if (selectCategoryItem.parentId != "") {
                mAdapter.selectChildCategoryId = selectCategoryItem.id
                mAdapter.selectParentCategoryId = selectCategoryItem.parentId
                mAdapter.needChildOpen = true
                // Finds where the parent sits inside its row. For example, a parent that is the
                // third item of its row gives selectInnerPos 2; the row itself is found further
                // down.
                list.forEachIndexed { firstIndex, categoryListVO ->
                    categoryListVO.itemList?.forEachIndexed { secondIndex, category ->
                        if (selectCategoryItem.parentId == category.id) {
                            mAdapter.selectInnerPos = secondIndex
                        }
                    }
                }
            } else {
                mAdapter.selectParentCategoryId = selectCategoryItem.id
            }

        }

        if (selectCategoryItem != null) {
            // Sets pos to the row holding the selection. For example, the seventh category lies in
            // row 1 (items 5 to 9). If no row matches, pos stays 0.
            if (selectCategoryItem.parentId.isEmpty()) {
                list.forEachIndexed { index, categoryListVO ->
                    categoryListVO.itemList!!.forEach {
                        if (selectCategoryItem.id == it.id) {
                            pos = index
                        }
                    }
                }
            } else {
                list.forEachIndexed { index, categoryListVO ->
                    categoryListVO.itemList!!.forEach {
                        // For a child selection, the row is the one whose item owns that child in
                        // its child list.
                        if (!it.child.isEmpty()) {
                            it.child.forEach {
                                if (selectCategoryItem.id == it.id) {
                                    pos = index
                                }
                            }

                        }
                    }
                }
            }

        }

        mAdapter.selectPos = pos
        mAdapter.setList(list)
    }

    /**
     * Splits the flat list into rows of five, keeping the order. Every fifth item (index 4, 9, …)
     * closes a row, and the last item closes whatever row is open. For 12 categories this gives
     * rows of 5, 5 and 2; for 10 it gives rows of 5 and 5 with no empty row; for none it gives no
     * rows.
     */
    private fun generateCategoryData(allDataList: List<Category>): ArrayList<CategoryListVO> {
        val list = arrayListOf<CategoryListVO>()
        var currentItems = arrayListOf<Category>()

        allDataList.forEachIndexed { index, item ->
            if ((index + 1) % 5 == 0) {
                currentItems.add(item)
                // When the fifth item is also the last, returning here keeps the same row from
                // being added a second time by the lines below.
                if (index == allDataList.size - 1) {
                    list.add(CategoryListVO().apply {
                        itemList!!.addAll(currentItems)
                    })
                    return@forEachIndexed
                }
                list.add(CategoryListVO().apply {
                    itemList!!.addAll(currentItems)
                })
                currentItems = arrayListOf()
            } else {
                currentItems.add(item)
                if (index == allDataList.size - 1) {
                    list.add(CategoryListVO().apply {
                        itemList!!.addAll(currentItems)
                    })
                    return@forEachIndexed
                }
            }
        }
        return list
    }


    /**
     * 0 follows the system dark mode, 1 forces light and 2 forces dark; any other value leaves the
     * background and the adapter's darkMode untouched.
     */
    private fun updateTheme(theme: Int) {
        when (theme) {
            0 -> {
                if (context.isDarkMode()) {
                    setDarkUi()
                } else {
                    setLightUi()
                }
            }

            1 -> {
                setLightUi()
            }

            2 -> {
                setDarkUi()
            }

        }
    }

    fun isShowing(): Boolean {
        return dialog.isShowing
    }

    /**
     * Both UI setters swap the container background and refresh all rows so the adapter redraws
     * with the new darkMode.
     */
    private fun setDarkUi() {
        mBinding.llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
        mAdapter.darkMode = true
        mAdapter.notifyDataSetChanged()
    }

    private fun setLightUi() {
        mBinding.llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
        mAdapter.darkMode = false
        mAdapter.notifyDataSetChanged()
    }
}
