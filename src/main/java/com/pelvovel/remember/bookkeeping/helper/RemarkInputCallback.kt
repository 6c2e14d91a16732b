/*
 * Stores text from the remark dialog in both the menu's remark field and the transaction.
 */
package com.pelvovel.remember.bookkeeping.helper

import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenuBinding
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlin.jvm.internal.Ref

class RemarkInputCallback(
    private val binding: Ref.ObjectRef<WindowBookkeepingMenuBinding?>, private val bean: TransactionDTO
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The binding must be set when this runs, or the !! throws.
        binding.element!!.etRemark.setText(it)
        bean.remark = it
    }

}
