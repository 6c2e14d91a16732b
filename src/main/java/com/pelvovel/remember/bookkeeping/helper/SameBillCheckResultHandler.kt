/*
 * Saves a transaction after a duplicate check. A duplicate first shows a same-bill dialog, and any
 * other case saves at once. Both paths run the save through suspendResultCallback. On success they
 * show a toast, call the optional close callback and remove the floating menu view. menuView is
 * read only when success fires, so whatever view it holds then is removed.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import android.view.View
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import kotlin.jvm.internal.Ref

class SameBillCheckResultHandler(
    private val context: Context,
    private val bean: TransactionDTO,
    private val helper: BookkeepingMenuHelper,
    private val onCloseMenuClick: (() -> Unit)?,
    private val menuView: Ref.ObjectRef<View?>
) : (Boolean) -> Unit {
    override fun invoke(isExist: Boolean) {
        // Defined once so both branches share the same save and the same success steps.
        val saveTransaction: suspend (Context) -> Unit = {
            FlutterAppDelegateProvider.getDelegate(context)
                .saveTransaction(bean)
        }
        val onSaveSuccess: () -> Unit = {
            SaveSuccessToastHelper.showSuccessToast(
                context,
                helper.checkIsDarkMode(context)
            )

            // 关闭菜单
            onCloseMenuClick?.invoke()

            // 移除菜单视图
            FloatingManager.getInstance(context)?.removeView(menuView.element)
        }
        if (isExist) {
            SaveSameBillDialogHelper.showSameBillDialog(
                context,
                0,
                {},
                {
                    // Only this dialog callback saves; the other lambdas passed are empty.
                    suspendResultCallback(
                        context,
                        {
                            saveTransaction(context)
                        },
                        {
                            onSaveSuccess()
                        },
                        {}
                    )
                },
                {}
            )
        } else {
            // With no duplicate, saving starts at once; the empty last lambda means nothing here
            // reacts to a failure.
            suspendResultCallback(
                context,
                {
                    saveTransaction(context)
                },
                {
                    onSaveSuccess()
                },
                {}
            )
        }
    }
}
