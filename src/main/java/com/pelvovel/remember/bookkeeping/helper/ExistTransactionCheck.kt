/*
 * Asks the Flutter-side delegate whether a transaction with this time and amount already exists,
 * usable wherever a suspend () -> Boolean is expected.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlin.math.roundToInt

class ExistTransactionCheck(
    private val bean: TransactionDTO,
    private val context: Context
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean =
        FlutterAppDelegateProvider.getDelegate(context)
            .existTransactionByTimeAndMoney(bean.time, (bean.money.toDouble() * 100).roundToInt())
}
