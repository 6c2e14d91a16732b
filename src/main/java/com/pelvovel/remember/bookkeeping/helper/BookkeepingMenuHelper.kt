/*
 * showBookkeepingMenuDialog inflates the menu, fills every field from the TransactionDTO through
 * the update*View helpers, wires each control and adds the view through FloatingManager. The bean
 * is the one piece of state that all listeners share: each editor writes its field into the bean
 * and then reruns the matching update*View, so the views always show the bean. A change that makes
 * the category invalid, such as another book or another income/expense type, sets the category to
 * null. The singleton holds no state of its own, and each menu lives in the closures of its
 * listeners.
 */
package com.pelvovel.remember.bookkeeping.helper

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.databinding.PopMoneyListBinding
import com.pelvovel.remember.bookkeeping.databinding.PopTransactionTypeBinding
import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenuBinding
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.ktx.checkIsDarkMode
import com.pelvovel.remember.bookkeeping.manager.FloatingManager
import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingService
import com.pelvovel.remember.bookkeeping.service.ui.CategoryPicker
import com.pelvovel.remember.bookkeeping.service.ui.MatchMoneyAdapter
import com.pelvovel.remember.bookkeeping.service.ui.WrongRequestPicker
import com.pelvovel.remember.bookkeeping.utils.PopupWindowUtils
import com.pelvovel.remember.bookkeeping.utils.TimeUtils
import com.torvinor.ui.ktx.load
import kotlin.jvm.internal.Ref

/**
 * The older bookkeeping menu (window_bookkeeping_menu): a floating window over the payment app
 * that shows a recognised transaction; each control edits its field of the transaction, Save
 * writes it (after asking when a same bill exists), Cancel or the close button drop it.
 */
class BookkeepingMenuHelper private constructor() {

    companion object {
        private val helper: BookkeepingMenuHelper by lazy { BookkeepingMenuHelper() }

        fun getInstance(): BookkeepingMenuHelper = helper

        /**
         * Further taps on a control within this time after a handled one are ignored.
         */
        private const val CLICK_DELAY = 600L
    }

    /**
     * The theme set through the plug-in (0 system, 1 light, 2 dark) decides.
     */
    fun checkIsDarkMode(context: Context): Boolean {
        return context.checkIsDarkMode(AutoBookkeepingService.currentTheme)
    }

    /**
     * Shakes the view sideways, pointing at a field that has to be filled.
     */
    fun shakeView(view: View) {
        // Moves 0 to 10 px along the x axis for 500 ms. CycleInterpolator(5) turns this into five
        // swings back and forth that end where they began.
        view.startAnimation(TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(5f)
        })
    }

    fun showBookkeepingMenuDialog(context: Context, bean: TransactionDTO, onCloseMenuClick: () -> Unit) {
        // These Ref holders give the listener classes the binding and the root view. Both are
        // filled right below, before any listener is created.
        val binding = Ref.ObjectRef<WindowBookkeepingMenuBinding?>()
        val menuView = Ref.ObjectRef<View?>()
        val mBinding = WindowBookkeepingMenuBinding.inflate(LayoutInflater.from(context))
        binding.element = mBinding
        menuView.element = mBinding.root
        val isDarkMode = checkIsDarkMode(context)
        mBinding.llMenu.setBackgroundResource(
            if (isDarkMode) R.drawable.shape_window_bookkeeping_menu_bg_dark else R.drawable.shape_window_bookkeeping_menu_bg_light
        )
        mBinding.tvAppName.text = appName(bean.source)
        mBinding.etMoney.text = bean.money
        mBinding.etRemark.text = bean.remark
        mBinding.tvReimbursement.isSelected = bean.isReimbursement
        // Selected state starts from the bean's excluded flags.
        mBinding.tvBudget.isSelected = bean.excluded.isIncludeBudget()
        mBinding.tvIncomePay.isSelected = bean.excluded.isIncludeIncomePay()
        // The same helpers run again after each edit, so opening and editing share one rendering
        // path.
        updateTransactionTypeView(mBinding, bean)
        updateCategoryView(mBinding, bean)
        updateBookView(mBinding, bean)
        updateAccountView(mBinding, bean)
        updateTimeView(mBinding, bean)

        // One handler serves Cancel, the close icon, the shadow and the wrong-report picker.
        // removeView ignores a view that is no longer shown, but onCloseMenuClick runs on every
        // call.
        val close = View.OnClickListener {
            FloatingManager.getInstance(context)?.removeView(menuView.element)
            onCloseMenuClick()
        }
        mBinding.tvCancel.setOnClickListener(close)
        mBinding.ivClose.setOnClickListener(close)
        mBinding.viewShadow.setOnClickListener(close)

        // Each listener gets its own BooleanRef along with CLICK_DELAY, so no tap flag is shared
        // between controls. Each also gets the bean and the binding holder it edits through.
        mBinding.etMoney.setOnClickListener(
            EditMoneyClickListener(mBinding.etMoney, Ref.BooleanRef(), CLICK_DELAY, context, bean, binding)
        )
        mBinding.etRemark.setOnClickListener(
            EditRemarkClickListener(mBinding.etRemark, Ref.BooleanRef(), CLICK_DELAY, context, bean, binding)
        )
        // Save receives the bean and the same pieces that close uses: this helper, menuView and
        // onCloseMenuClick.
        mBinding.tvSave.setOnClickListener(
            SaveClickListener(
                mBinding.tvSave, Ref.BooleanRef(), CLICK_DELAY, bean, binding, this, context,
                onCloseMenuClick, menuView
            )
        )
        // The amount read from the screen stays on offer after the amount has been edited.
        val screenMoney = bean.money
        mBinding.tvMoneyTitle.setOnClickListener {
            // Empty screen amounts are filtered out. With no amount read from the screen,
            // showMoneyList gets an empty list and opens nothing.
            showMoneyList(context, mBinding, bean, isDarkMode, listOf(screenMoney).filter { it.isNotEmpty() })
        }
        mBinding.tvTransaction.setOnClickListener { showTransactionType(context, mBinding, bean) }
        mBinding.clCategory.setOnClickListener { showCategoryPicker(context, mBinding, bean) }
        mBinding.tvAccount.setOnClickListener {
            // The chosen account replaces bean.capital, and the label is refreshed from the bean.
            AccountChoiceHelper.showAccountChoiceDialog(context, isDarkMode, bean.capital) {
                bean.capital = it
                updateAccountView(mBinding, bean)
            }
        }
        mBinding.tvBook.setOnClickListener {
            BookChoiceHelper.showBookChoiceDialog(context, isDarkMode, bean.book) {
                // Categories belong to a book, so another book drops the category.
                if (it.id != bean.book?.id) {
                    bean.category = null
                    updateCategoryView(mBinding, bean)
                }
                // The book is set only after the comparison above, because that comparison needs
                // the old id. With no book chosen yet, bean.book?.id is null and differs from a
                // non-null new id, so the category is cleared as well.
                bean.book = it
                updateBookView(mBinding, bean)
            }
        }
        mBinding.tvTime.setOnClickListener {
            // A new TimerPickerDialogHelper starts from bean.time. The picked time is stored in
            // the bean and shown in yyyy-MM-dd HH:mm form.
            TimerPickerDialogHelper().showBookkeepingMenuDialog(context, bean.time) {
                bean.time = it
                updateTimeView(mBinding, bean)
            }
        }
        mBinding.tvWrong.setOnClickListener {
            // The picker's second callback runs close with the clicked view, so the menu closes as
            // it does on Cancel.
            WrongRequestPicker(context, isDarkMode, {}) { close.onClick(it) }
        }
        mBinding.tvReimbursement.setOnClickListener {
            // The view's selected state is the toggle: it is flipped first and then copied into
            // the bean.
            mBinding.tvReimbursement.isSelected = !mBinding.tvReimbursement.isSelected
            bean.isReimbursement = mBinding.tvReimbursement.isSelected
        }
        mBinding.tvBudget.setOnClickListener {
            mBinding.tvBudget.isSelected = !mBinding.tvBudget.isSelected
        }
        mBinding.tvIncomePay.setOnClickListener {
            mBinding.tvIncomePay.isSelected = !mBinding.tvIncomePay.isSelected
        }

        // The window is a full-screen overlay anchored at the bottom. TYPE_APPLICATION_OVERLAY is
        // required from API 26, and TYPE_PHONE is used below that. FLAG_NOT_FOCUSABLE leaves key
        // input and the keyboard with the window beneath. TRANSLUCENT lets the window's alpha show
        // through.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_PHONE
            },
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.BOTTOM }
        // addView returns false without showing anything if this view is already shown or the
        // window manager rejects it.
        FloatingManager.getInstance(context)?.addView(menuView.element, layoutParams)
    }

    /**
     * A category can only be picked inside a book, so with no book the book field shakes instead.
     */
    private fun showCategoryPicker(context: Context, mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        val bookId = bean.book?.id
        if (bookId == null) {
            shakeView(mBinding.tvBook)
            return
        }
        // Categories are loaded for the chosen book and the current income/expense type, and the
        // pick replaces bean.category.
        suspendResultCallback(context, {
            FlutterAppDelegateProvider.getDelegate(context).getCategoryList(bookId, bean.transactionTemplateType)
        }, success = { list ->
            CategoryPicker(context, list, bean.category, AutoBookkeepingService.currentTheme, {}) {
                bean.category = it
                updateCategoryView(mBinding, bean)
            }
        })
    }

    private fun showTransactionType(context: Context, mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        val popBinding = PopTransactionTypeBinding.inflate(LayoutInflater.from(context))
        // The popup hangs below tvTransaction, sized to its content.
        val popupWindow = PopupWindowUtils.makePopupWindow(
            context, mBinding.tvTransaction, popBinding.root, Gravity.BOTTOM,
            width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Tapping the type that is already set only closes the popup.
        val select = { type: TransactionTemplateType ->
            // Income and expense have their own categories.
            if (type != bean.transactionTemplateType) {
                bean.transactionTemplateType = type
                bean.category = null
                updateTransactionTypeView(mBinding, bean)
                updateCategoryView(mBinding, bean)
            }
            popupWindow.dismiss()
        }
        popBinding.tvPay.setOnClickListener { select(TransactionTemplateType.EXPEND) }
        popBinding.tvIncome.setOnClickListener { select(TransactionTemplateType.INCOME) }
    }

    private fun showMoneyList(
        context: Context,
        mBinding: WindowBookkeepingMenuBinding,
        bean: TransactionDTO,
        isDarkMode: Boolean,
        moneyList: List<String>
    ) {
        if (moneyList.isEmpty()) return
        val popBinding = PopMoneyListBinding.inflate(LayoutInflater.from(context))
        val adapter = MatchMoneyAdapter()
        adapter.isDarkMode = isDarkMode
        popBinding.rvMoneyList.layoutManager = LinearLayoutManager(context)
        popBinding.rvMoneyList.adapter = adapter
        adapter.setList(moneyList)
        val popupWindow: PopupWindow = PopupWindowUtils.makePopupWindow(
            context, mBinding.etMoney, popBinding.root, Gravity.BOTTOM,
            width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The tapped amount is written to the bean first, and the view is then set from the bean.
        adapter.setOnItemClickListener { _, _, position ->
            bean.money = adapter.getItem(position)
            mBinding.etMoney.text = bean.money
            popupWindow.dismiss()
        }
    }

    private fun updateTransactionTypeView(mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        mBinding.tvTransaction.setText(
            if (bean.transactionTemplateType == TransactionTemplateType.INCOME) R.string.auto_bookkeeping_income else R.string.auto_bookkeeping_pay
        )
    }

    private fun updateCategoryView(mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        val category = bean.category
        mBinding.tvCategory.text = category?.name ?: ""
        // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when a
        // category is set or cleared. The colour is always applied, and an empty icon path skips
        // loading.
        mBinding.icvIcon.visibility = if (category == null) View.INVISIBLE else View.VISIBLE
        if (category != null) {
            mBinding.icvIcon.setCircleColor(category.iconColor)
            if (category.icon.isNotEmpty()) mBinding.icvIcon.load(category.icon)
        }
    }

    private fun updateBookView(mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        mBinding.tvBook.text = bean.book?.name ?: ""
    }

    private fun updateAccountView(mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        mBinding.tvAccount.text = bean.capital.name
    }

    private fun updateTimeView(mBinding: WindowBookkeepingMenuBinding, bean: TransactionDTO) {
        // Only minutes are shown; any seconds in bean.time stay in the bean.
        mBinding.tvTime.text = TimeUtils.getStrTime(bean.time, "yyyy-MM-dd HH:mm")
    }

    /**
     * Both MEI_TUAN sources share one name, and any other source leaves the label empty.
     */
    private fun appName(source: TransactionSource): String = when (source) {
        TransactionSource.WECHAT -> "微信"
        TransactionSource.ALIPAY -> "支付宝"
        TransactionSource.UNION_PAY -> "云闪付"
        TransactionSource.E_CNY -> "数字人民币"
        TransactionSource.MEI_TUAN, TransactionSource.MEI_TUAN_TAKE_OUT -> "美团"
        else -> ""
    }
}
