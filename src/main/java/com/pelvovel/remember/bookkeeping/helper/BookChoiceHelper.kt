/*
 * Shows a bottom dialog listing books and reports the tapped one through onSelectCallback. The
 * dialog opens right away with an empty list. The books then arrive from the Flutter delegate
 * through suspendResultCallback, and the current book is marked by id. Its window setup matches
 * applyBottomDialog's defaults for gravity, animation, dim and overlay type, but leaves window
 * flags as they are.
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
import com.pelvovel.remember.bookkeeping.adapter.BookChoiceAdapter
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.model.Book

object BookChoiceHelper {

    fun showBookChoiceDialog(
        context: Context,
        isDarkMode: Boolean,
        currentSelectItem: Book?,
        onSelectCallback: (Book) -> Unit,
    ) {
        val bookChoiceAdapter = BookChoiceAdapter()
        bookChoiceAdapter.setDarkMode(isDarkMode)

        // The layout is inflated with no parent and then handed to the dialog through setView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_book_choice, null)
        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(view)
        val llItem: LinearLayout = view.findViewById(R.id.ll_item)
        val rvList: RecyclerView = view.findViewById(R.id.rv_list)
        val tvTitle: TextView = view.findViewById(R.id.tv_title)

        // The container background and title colour follow the dark-mode choice, and the adapter
        // receives the same choice.
        if(isDarkMode){
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            tvTitle.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        }else{
            llItem.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            tvTitle.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }

        // If the dialog has no window, these settings are skipped and the dialog keeps its default
        // window.
        dialog.window?.let { window ->
            val decorView = window.decorView
            decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM) // 窗口的显示位置为底部
            // The slide animation comes from the picker library's style resource and is also
            // written into the attributes below.
            window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) // 动画
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.show(WindowInsetsCompat.Type.statusBars())
                window.insetsController?.show(WindowInsetsCompat.Type.navigationBars())
            }
            window.setDimAmount(0.10f)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = window.attributes
            attributes?.gravity = Gravity.BOTTOM
            if (attributes != null) {
                // The overlay window type needs the app to hold overlay permission, otherwise
                // showing the window fails.
                attributes.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            attributes?.windowAnimations = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            window.attributes = attributes
        }

        rvList.adapter = bookChoiceAdapter
        rvList.layoutManager = LinearLayoutManager(context)
        // The callback runs before dismiss and receives the Book at the tapped position in the
        // adapter's current list.
        bookChoiceAdapter.setOnItemClickListener { _, _, position ->
            onSelectCallback.invoke(bookChoiceAdapter.getItem(position))
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // The dialog is shown before the data request, so rows appear only once the load succeeds.
        dialog.show()

        // data is only assigned here, and the adapter receives the same list.
        var data: List<Book> = ArrayList()
        // Only a success handler is passed here, so this code changes nothing when the load fails.
        suspendResultCallback(context, {
            FlutterAppDelegateProvider.getDelegate(context).getBookList()
        }, success = { result ->
            data = result
            for (book in result) {
                // Matching is by id, so a Book instance that is not the listed one still marks its
                // row. A null currentSelectItem gives a null id on the left side.
                if (currentSelectItem?.id == book.id) {
                    bookChoiceAdapter.setSelectId(book.id)
                }
            }
            bookChoiceAdapter.setList(data)
        })
    }

}
