/*
 * Builds a fresh AlertDialog around WindowRemarkInputBinding on every call and themes it from
 * AutoBookkeepingService.currentTheme. The field starts with value, with the cursor at its end,
 * and only Save passes text back. The lazily created singleton keeps no state between calls.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.WindowManager
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.databinding.WindowRemarkInputBinding
import com.pelvovel.remember.bookkeeping.ktx.checkIsDarkMode
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService

/**
 * The input dialog of the older menu's amount (type 0) and remark (type 1): Save hands the text to
 * onInput, Cancel drops it.
 */
class BookkeepingEditHelper private constructor() {

    companion object {
        private val helper: BookkeepingEditHelper by lazy { BookkeepingEditHelper() }

        fun getInstance(): BookkeepingEditHelper = helper
    }

    fun showEditDialog(context: Context, type: Int, value: String, onInput: (String) -> Unit) {
        val binding = WindowRemarkInputBinding.inflate(LayoutInflater.from(context))
        val dialog = AlertDialog.Builder(context).create()
        dialog.setView(binding.root)
        dialog.window?.let {
            // Passes the picker slide animation and SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the window
            // asks for the keyboard as soon as it shows.
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = it,
                animationStyle = com.bigkoo.pickerview.R.style.picker_view_slide_anim,
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
        val isDarkMode = context.checkIsDarkMode(AutoBookkeepingService.currentTheme)
        binding.llContent.setBackgroundResource(
            if (isDarkMode) R.drawable.shape_window_bookkeeping_menu_bg_dark else R.drawable.shape_window_bookkeeping_menu_bg_light
        )
        // Type 0 limits the keyboard to digits with a decimal point. Any other type keeps the
        // layout's input type for free text.
        if (type == 0) {
            binding.tvRemarkTitle.setText(R.string.auto_bookkeeping_money)
            binding.etRemark.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        } else {
            binding.tvRemarkTitle.setText(R.string.auto_bookkeeping_remark)
        }
        binding.etRemark.setText(value)
        // Placing the cursor after the prefilled text means typing appends to it.
        binding.etRemark.setSelection(binding.etRemark.text.length)
        binding.tvCancel.setOnClickListener { dialog.dismiss() }
        binding.tvSave.setOnClickListener {
            // The text is trimmed before the callback, so "  12.5 " arrives as "12.5" and blank
            // input arrives as an empty string.
            onInput(binding.etRemark.text.toString().trim())
            dialog.dismiss()
        }
        dialog.show()
        // Focus is requested after show(), once the view is attached to the dialog window.
        binding.etRemark.requestFocus()
    }
}
