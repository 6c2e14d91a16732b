/*
 * Passes the new auto book name and the id of the book to copy categories from to this context's
 * delegate, which creates and selects the book.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.content.Context
import com.pelvovel.remember.bookkeeping.flutter.AutoBookCreateResult
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider

internal suspend fun createAndSelectAutoBook(
    context: Context,
    name: String,
    copyCategoryBookId: String
): AutoBookCreateResult {
    return FlutterAppDelegateProvider.getDelegate(context)
        .createAndSelectAutoBook(name, copyCategoryBookId)
}
