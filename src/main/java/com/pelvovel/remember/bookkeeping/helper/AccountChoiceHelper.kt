/*
 * Shows a dialog anchored to the bottom of the screen for choosing an account. It inflates the
 * layout, styles it for dark or light mode, and shows it before the account list arrives. The list
 * is fetched through the Flutter delegate. The entry whose id matches the current selection is
 * marked. Tapping a row passes that Capital to the caller and dismisses the dialog.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.adapter.AccountChoiceAdapter
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.model.Capital

object AccountChoiceHelper {
    fun showAccountChoiceDialog(context: Context, isDarkMode: Boolean, currentSelectItem: Capital?, onSelectCallback: (item: Capital) -> Unit) {

        val accountAdapter = AccountChoiceAdapter()
        accountAdapter.setDarkMode(isDarkMode)

        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_account_choice, null)
        val dialog = AlertDialog.Builder(context)
            .create()

        dialog.setView(dialogView)

        val ll_list = dialogView.findViewById<LinearLayout>(R.id.ll_item)
        val rv_list = dialogView.findViewById<RecyclerView>(R.id.rv_list)
        val tv_title = dialogView.findViewById<TextView>(R.id.tv_title)

        // Only the container background and the title colour follow the mode here; row styling
        // goes to the adapter through setDarkMode above.
        if (isDarkMode) {
            ll_list.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_dark)
            tv_title.setTextColor(context.resources.getColor(R.color.dark_primary_text))
        } else {
            ll_list.setBackgroundResource(R.drawable.shape_window_bookkeeping_menu_bg_light)
            tv_title.setTextColor(context.resources.getColor(R.color.light_primary_text))
        }

        dialog.window?.let {
            // Clearing the decor padding lets the MATCH_PARENT width below reach the screen edges.
            it.decorView.setPadding(0, 0, 0, 0)
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // insetsController exists only from API 30, so older versions skip showing the system
            // bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                it.insetsController?.show(WindowInsetsCompat.Type.statusBars())
                it.insetsController?.show(WindowInsetsCompat.Type.navigationBars())
            }

            it.setDimAmount(0.1f)
            // A transparent window background leaves the shape drawable set on ll_list as the
            // visible surface.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val lay = it.attributes
            lay.gravity = Gravity.BOTTOM

            // Marks the window as an overlay: TYPE_APPLICATION_OVERLAY from API 26, and
            // TYPE_SYSTEM_ALERT only below that.
            lay.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
            }

            lay.windowAnimations = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            it.attributes = lay
        }

        rv_list.adapter = accountAdapter
        rv_list.layoutManager = LinearLayoutManager(context)

        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // The dialog appears with an empty list; rows fill in once the fetch below reaches its
        // success callback.
        dialog.show()

        // position indexes the adapter's current list, so the Capital returned is the one shown in
        // the tapped row, and the caller is notified before the dialog closes.
        accountAdapter.setOnItemClickListener { _, _, position ->
            onSelectCallback(accountAdapter.getItem(position))
            dialog.dismiss()
        }

        // 获取账户列表
        suspendResultCallback(context, {
            // The delegate's getCapitalList runs inside the suspend block, and its result is the
            // data handed to success.
            val delegate = FlutterAppDelegateProvider.getDelegate(context)
            delegate.getCapitalList()
        }, success = { data ->

            Log.e("账户列表", Gson().toJson(data))

            for (i in data.indices) {
                val item = data[i]
                // Matching is by id, so a different Capital instance with the same id still counts
                // as the current selection.
                if (currentSelectItem?.id == item.id) {
                    // The selected id is set before setList, so the selection is already in place
                    // when the rows are first bound.
                    accountAdapter.setSelectId(selectId = item.id)
                }
            }
            accountAdapter.setList(data)
        })
    }
}
