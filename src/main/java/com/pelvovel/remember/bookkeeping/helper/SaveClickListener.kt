/*
 * Handles a click on the menu's save button. It first copies the typed amount, the remark and the
 * two toggle states into the transaction, then validates them. A missing category or an empty or
 * zero amount triggers a vibration, a shake and a red hint on the faulty field. Otherwise the
 * transaction goes to an existence check whose result the duplicate-bill handler processes.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import android.view.View
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenuBinding
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.utils.VibrateHelp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SaveClickListener(
    private val thisClick: View,
    private val isSingleClick: Ref.BooleanRef,
    private val delayMillis: Long,
    private val bean: TransactionDTO,
    private val binding: Ref.ObjectRef<WindowBookkeepingMenuBinding?>,
    private val menuHelper: BookkeepingMenuHelper,
    private val context: Context,
    private val onCloseMenuClick: () -> Unit,
    private val menuView: Ref.ObjectRef<View?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        MainScope().launch {
            if (isSingleClick.element) return@launch
            // The copy happens before validation, so the transaction holds the typed values even
            // when the save is rejected.
            bean.money = binding.element!!.etMoney.text.toString()
            bean.remark = binding.element!!.etRemark.text.toString()
            bean.excluded.updateIncludeBudget(binding.element!!.tvBudget.isSelected)
            bean.excluded.updateIncludeIncomePay(binding.element!!.tvIncomePay.isSelected)
            // The category is checked first, so when both the category and the amount are missing,
            // only the category is flagged.
            if (bean.category == null) {
                VibrateHelp.vSimple(binding.element!!.tvSave.context)
                menuHelper.shakeView(binding.element!!.clCategory)
                binding.element!!.tvCategory.setHintTextColor(
                    context.getColor(
                        R.color.red_light
                    )
                )
            } else if (bean.money.isEmpty() || bean.money == "0" || bean.money == "0.0" || bean.money == "0.00") {
                VibrateHelp.vSimple(binding.element!!.tvSave.context)
                menuHelper.shakeView(binding.element!!.etMoney)
                binding.element!!.etMoney.setHintTextColor(
                    context.getColor(
                        R.color.red_light
                    )
                )
            } else {
                // The handler also receives onCloseMenuClick and menuView, so closing the menu
                // after the check is left to it.
                suspendResultCallback(context, ExistTransactionCheck(bean, context),
                    SameBillCheckResultHandler(
                        context, bean, menuHelper, onCloseMenuClick, menuView
                    ))

            }
            // The lock is set after every branch, so a rejected attempt also blocks clicks for
            // delayMillis.
            isSingleClick.element = true
            delay(delayMillis)
            isSingleClick.element = false
        }
    }

}
