/*
 * Expands a list of text tokens into candidate capital names, running on the IO dispatcher because
 * it queries the database. The output holds the tokens themselves, then every name the
 * category-match DAO stores for each token as a remark, then a fixed label for WeChat or Alipay.
 */
package com.pelvovel.remember.bookkeeping.service.token

import android.content.Context
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CapitalTokenParser(val context: Context) {

    suspend fun parseTokens(platform: Platform, source: List<String>): List<String> =
        withContext(Dispatchers.IO) {
            // Empty input is returned as is, so no platform label is appended either.
            if (source.isEmpty()) {
                return@withContext source
            }
            val repository = context.getUserRepository()
            val outputSource = mutableListOf<String>().also {
                it.addAll(source)
            }
            source.forEach {
                outputSource.addAll(
                    repository.database.categoryMatchDao.getCapitalNameByRemark(it) ?: emptyList()
                )

            }
            when {
                // Other platforms add no label.
                platform == Platform.WECHAT -> {
                    outputSource.add("微信")
                }
                platform == Platform.ALIPAY -> {
                    outputSource.add("支付宝")
                }
            }
            return@withContext outputSource
        }
}
