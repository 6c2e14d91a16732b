/*
 * Shows a bottom-anchored, full-width overlay dialog that lists a book's categories and reports
 * the tapped Category to the caller. showChoiceCategoryDialog inflates and styles the dialog,
 * shows it, wires the RecyclerView through initList, and then asks the Flutter delegate for
 * categories of the given template type. The success block passes the flat list to
 * setCategoryData, which groups it into rows of five for the adapter. Clicking an item or a child
 * cell calls onSelectCallBack and dismisses; cancel, confirm, back and outside touches only
 * dismiss.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.CategoryChoiceAdapter
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.bean.CategoryListVO
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Category

object CategoryChoiceHelper {

    //展示列表选择弹窗
    fun showChoiceCategoryDialog(
        context: Context,
        bookId: String,
        isDarkMode: Boolean,
        transactionTemplateType: TransactionTemplateType,
        onSelectCallBack: (item: Category) -> Unit
    ) {
        //自定义布局
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_category_choice, null)
        //创建Adapter，配置规则
        val mAdapter = CategoryChoiceAdapter()
        mAdapter.setDarkMode(isDarkMode)
        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(inflate)
        // The confirm and cancel buttons are looked up by ids from the pickerview library's
        // resources, so dialog_category_choice must declare views with exactly those ids, or
        // findViewById returns null and these non-null assignments fail.
        val txtSub: TextView = inflate.findViewById(com.bigkoo.pickerview.R.id.btnSubmit)
        val txtCancel: TextView = inflate.findViewById(com.bigkoo.pickerview.R.id.btnCancel)
        val rvList: RecyclerView = inflate.findViewById(R.id.rv_list)
        val llItem: LinearLayout = inflate.findViewById(R.id.ll_item)
        if (isDarkMode) {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
        } else {
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
        }
        val window = dialog.window
        if (window != null) {
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            //上下左右边距
            window.setGravity(Gravity.BOTTOM)//底部弹出
            window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)
            window.run {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // On API 30 and above, the insets controller keeps the status and navigation bars
                // visible while the dialog is up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    insetsController?.show(WindowInsetsCompat.Type.statusBars())
                    insetsController?.show(WindowInsetsCompat.Type.navigationBars())
                }
                setDimAmount(0.1f) //dialog背景半透明
                // A transparent window background leaves llItem's background drawable as the only
                // visible surface.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = window.attributes
                params.gravity = Gravity.BOTTOM
                if (params != null) {
                    // Overlay window types detach the dialog from any activity token; Android
                    // requires the draw-over-other-apps permission for them, otherwise show()
                    // throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    }
                }
                params.windowAnimations = com.bigkoo.pickerview.R.style.picker_view_slide_anim
                attributes = params
            }
        }
        //取消
        txtCancel.setOnClickListener {
            dialog.dismiss()
        }
        //确QAQ定
        txtSub.setOnClickListener {
            dialog.dismiss()
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
        var allDataList: List<Category> = arrayListOf()
        // The dialog is already showing here, so it appears with an empty list until the success
        // block hands rows to the adapter.
        initList(context, mAdapter, rvList)
        suspendResultCallback(context, {
            FlutterAppDelegateProvider.getDelegate(context)
                .getCategoryList(bookId, transactionTemplateType)
        }, success = {
            //所有数据
            allDataList = it

            //处理分类数据并赋值
            val listData: ArrayList<CategoryListVO> = setCategoryData(allDataList)
            mAdapter.setList(listData)
        })

        // Both item-level and child-level clicks report the tapped Category and then dismiss the
        // dialog.
        mAdapter.setOnItemWithViewClick { item, _, _ ->
            onSelectCallBack.invoke(item)
            dialog.dismiss()
        }
        mAdapter.setOnChildClick { item, _, _, _ ->
            onSelectCallBack.invoke(item)
            dialog.dismiss()
        }
    }

    private fun initList(context: Context, mAdapter: CategoryChoiceAdapter, rvList: RecyclerView) {
        rvList.adapter = mAdapter
        rvList.setLayoutManager(LinearLayoutManager(context))
    }

    /**
     * Splits the flat list into consecutive groups of five in their original order, with a shorter
     * last group for any remainder; i is the 1-based position. Example: 12 categories give groups
     * at i=5 and i=10, with the buffer cleared each time, and a last group of 2 at i=12, so three
     * rows of 5, 5 and 2. An empty list gives no rows.
     */
    fun setCategoryData(allDataList: List<Category>): ArrayList<CategoryListVO> {
        val returnList: ArrayList<CategoryListVO> = arrayListOf()
        val mDrawList: ArrayList<Category> = arrayListOf()
        var i = 0
        allDataList.forEach {
            i++
            if (i % 5 == 0) {
                //刚好整除
                mDrawList.add(it)
                if (i == allDataList.size) {
                    val item1 = CategoryListVO()
                    // The !! throws if CategoryListVO leaves itemList null.
                    item1.itemList!!.addAll(mDrawList)
                    returnList.add(item1)
                    mDrawList.clear()
                } else {
                    val item1 = CategoryListVO()
                    item1.itemList!!.addAll(mDrawList)
                    returnList.add(item1)
                    mDrawList.clear()
                }
            } else {
                //不能整除
                mDrawList.add(it)
                // On the last element with a remainder, the partial group is emitted; the buffer
                // is not cleared because the loop ends here.
                if (i == allDataList.size) {
                    val item1 = CategoryListVO()
                    item1.itemList!!.addAll(mDrawList)
                    returnList.add(item1)
                }
            }
        }
        return returnList
    }

}
