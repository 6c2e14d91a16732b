/*
 * Mirrors a new amount string into both the menu's money field and the transaction being edited.
 */
package com.pelvovel.remember.bookkeeping.helper

import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenuBinding
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlin.jvm.internal.Ref

class MenuMoneyChangeListener(
    private val mBinding: Ref.ObjectRef<WindowBookkeepingMenuBinding?>,
    private val bean: TransactionDTO
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The binding ref must be filled before any call, or this throws.
        mBinding.element!!.etMoney.setText(it)
        bean.money = it
    }
}
