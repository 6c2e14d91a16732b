/*
 * Builds a bottom-anchored overlay dialog where an automatically captured transaction can be
 * reviewed and edited before it is saved. The constructor inflates the layout and sets the window
 * up as an overlay. It wires every control to write straight into the shared `transaction` object,
 * then launches a main-thread build of the category pages that also runs category/capital matching
 * and refreshes the views through update(). The public notify* methods push new books, capitals
 * and category maps into `store` and refresh pickers, pages and selections from them. doSave
 * checks time, book, category and amount, builds a TransactionDTO, saves it through the Flutter
 * delegate and dismisses on success. The dialog is shown only when it has a window and
 * AutoBookkeepingAccessibilityService.isShowing was false; the flag is set true just before
 * showing.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.torvinor.ui.ktx.click
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.bean.CategoryListVO
import com.pelvovel.remember.bookkeeping.bean.FloatCategoryListVO
import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenu1Binding
import com.pelvovel.remember.bookkeeping.flutter.FlutterAppDelegateProvider
import com.pelvovel.remember.bookkeeping.helper.SaveSuccessToastHelper
import com.pelvovel.remember.bookkeeping.ktx.checkIsDarkMode
import com.pelvovel.remember.bookkeeping.ktx.showCardNo
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.livedata.UserSettingKey
import com.pelvovel.remember.bookkeeping.repository.livedata.getUserSettingStore
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingTransaction
import com.pelvovel.remember.bookkeeping.service.RMAutoBookkeepingBridge
import com.pelvovel.remember.bookkeeping.service.TransactionDataStore
import com.pelvovel.remember.bookkeeping.utils.TimeUtils

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * The window keeps no copy of the edited values: setters and listeners write into `transaction`,
 * and the update*View methods read back from it. That same object is what doSave turns into a
 * TransactionDTO. `theme` is read by updateTheme as 0 = follow system dark mode, 1 = light, 2 =
 * dark. onDismiss is only attached to the dialog and is not kept as a field.
 */
class BookkeepingTransactionWindow1(
    val mContext: Context,
    private val platform: Platform,
    var transaction: AutoBookkeepingTransaction,
    val onCloseMenuClick: () -> Unit,
    val onSaveComplete: (TransactionDTO) -> Unit,
    private val store: TransactionDataStore,
    private var theme: Int,
    onDismiss: DialogInterface.OnDismissListener,
) {

    /**
     * One adapter backs both category pages for the life of the window. Page 0 holds expense
     * categories and page 1 income, as built in firstInitCategory and changeCategoryByBook, and
     * setCategoryDefaultParams and updateChoicePayOrIncome rely on that order.
     */
    internal lateinit var mCategoryAdapter: FloatCategoryAdapter
    internal val mBinding: WindowBookkeepingMenu1Binding
    /**
     * Holds the picker only while it exists. Its close callback sets this back to null, and
     * showBookPicker returns early while it reports isShowing, so repeated taps cannot open a
     * second picker.
     */
    private var bookPicker: BookPicker? = null
    /**
     * Same lifecycle as bookPicker; showCapitalPicker creates it and notifyCapitalList refreshes
     * it while it is open.
     */
    private var capitalPicker: CapitalPicker? = null
    private var currentValue: Float = 0f
    /**
     * Set true once firstInitCategory has resolved a book and built the pages. From then on
     * notifyBookUpdate no longer triggers that build, and later rebuilds prefer transaction.book
     * over the default book.
     */
    private var isFirstInit = false

    init {
        val builder = AlertDialog.Builder(mContext)
        val mDialog: AlertDialog = builder.create()
        val inflater = LayoutInflater.from(mContext)
        /*获得自定义对话框*/
        val view: View = inflater.inflate(R.layout.window_bookkeeping_menu_1, null)
        mBinding = WindowBookkeepingMenu1Binding.bind(view)
        mDialog.setOnDismissListener(onDismiss)
        mDialog.setView(view)
        // Touches outside the sheet are ignored, but the back key still cancels, which dismisses
        // the dialog and fires onDismiss.
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(true)
        val window = mDialog.window
        // All further setup sits inside this check, including the adapter, the listeners and
        // show(). A dialog without a window is neither wired nor shown.
        if (window != null) {
            // Zero decor padding together with the MATCH_PARENT width below lets the sheet span
            // the full screen width at the bottom edge.
            window.decorView.setPadding(0, 0, 0, 0)
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim)
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            // Window.insetsController exists only from API 30, so older versions skip this step;
            // it keeps the status and navigation bars visible while the sheet is up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.show(WindowInsetsCompat.Type.statusBars())
                window.insetsController?.show(WindowInsetsCompat.Type.navigationBars())
            }

            // A light dim plus a transparent window background means only the layout's own card
            // background is drawn.
            window.setDimAmount(0.1f)
            window.setBackgroundDrawable(ColorDrawable(0))
            val params = window.attributes
            params.gravity = Gravity.BOTTOM
            // 以悬浮窗类型显示
            if (params != null) {
                // Overlay window types let the dialog draw over other apps without an activity
                // window token. API 26 and above require TYPE_APPLICATION_OVERLAY and older
                // versions use TYPE_SYSTEM_ALERT; both need the draw-over-other-apps permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                }
            }
            params.windowAnimations = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            // Writing the attributes back is what applies the gravity, overlay type and animation
            // to the window.
            window.attributes = params
            // 分类列表
            mCategoryAdapter = FloatCategoryAdapter()
            // 添加初始分类
            firstInitCategory()
            // A tap and a long press both close the window through dismiss, which also calls
            // onCloseMenuClick.
            mBinding.tvCancel.setOnClickListener {
                dismiss(mDialog, onCloseMenuClick)
            }
            mBinding.tvCancel.setOnLongClickListener {
                dismiss(mDialog, onCloseMenuClick)
                true
            }
            mBinding.tvTime.click {
                showTimePicker()
            }
            // Each flag chip flips its selected state and copies it into transaction. update()
            // later sets the budget and income/expense chips back from transaction.excluded.
            mBinding.tvReimbursement.setOnClickListener {
                mBinding.tvReimbursement.isSelected = !mBinding.tvReimbursement.isSelected
                transaction.isReimbursement = mBinding.tvReimbursement.isSelected
            }

            mBinding.tvBudget.setOnClickListener {
                mBinding.tvBudget.isSelected = !mBinding.tvBudget.isSelected
                transaction.excluded.updateIncludeBudget(mBinding.tvBudget.isSelected)
            }
            mBinding.tvIncomePay.setOnClickListener {
                mBinding.tvIncomePay.isSelected = !mBinding.tvIncomePay.isSelected
                transaction.excluded.updateIncludeIncomePay(mBinding.tvIncomePay.isSelected)
            }
            mBinding.tvBook.click {
                showBookPicker()
            }
            mBinding.tvCapital.click {
                showCapitalPicker()
            }
            mBinding.tvSave.click {
                doSave(mDialog, onSaveComplete, onCloseMenuClick)
            }
            // 计算器的操作
            calculatorViewOption()
            // Collapses or expands the menu content. The arrow points up while the content is
            // hidden and down while it is shown.
            mBinding.llDown.setOnClickListener {
                if (mBinding.llMenuContent.visibility == View.VISIBLE) {
                    mBinding.llMenuContent.visibility = View.GONE
                    mBinding.ivDown.setImageResource(R.drawable.baseline_keyboard_arrow_up_24)
                } else {
                    mBinding.llMenuContent.visibility = View.VISIBLE
                    mBinding.ivDown.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
                }
            }
            // Taps on top-level items and on child items both store the tapped item as the
            // category; the position arguments are ignored.
            mCategoryAdapter.onItemWithViewClick = { item, _, _ ->
                transaction.category = item
            }

            mCategoryAdapter.onChildClick = { item, _, _, _ ->
                transaction.category = item
            }
            // Every edit copies the whole text into transaction.remark. updateRemarkView calls
            // setText, which runs this watcher too, but the watcher only writes the same text back
            // and never calls setText, so no loop forms.
            mBinding.etRemark.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    transaction.remark = mBinding.etRemark.text.toString()
                }

            })
            // Focusing the remark field hides the suggested-remark card. It only becomes visible
            // again when update() runs with an empty amount and a non-empty remark match list.
            mBinding.etRemark.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    mBinding.cvMatchRemark.visibility = View.GONE
                }
            }
            // The shared isShowing flag allows one such window at a time. When another window
            // already holds it, this dialog is fully built and wired but never shown.
            if (!AutoBookkeepingAccessibilityService.isShowing) {
                AutoBookkeepingAccessibilityService.isShowing = true
                mDialog.show()
            }
        }
    }

    /**
     * The calculator reports each change through setUpdateMoney, which goes through setMoney so
     * transaction.money and the amount views stay in step. Tapping either the amount or its hint
     * reopens the calculator, and its save action hides it again.
     */
    private fun calculatorViewOption() {
        mBinding.calculatorView.setOnSaveClick {
            mBinding.calculatorView.finalMoney
            mBinding.calculatorView.visibility = View.GONE
        }
        mBinding.calculatorView.setOnClearAllClick {
            mBinding.tvMoney.text = "0.00"
        }
        mBinding.calculatorView.setUpdateMoney {
            setMoney(it)
        }
        mBinding.tvMoney.click {
            mBinding.calculatorView.visibility = View.VISIBLE
        }
        mBinding.tvMoneyHint.click {
            mBinding.calculatorView.visibility = View.VISIBLE
        }
    }

    /**
     * Selects, in the expense page, the five-item group that holds matchedCategory by setting that
     * page's selectPos to the group index and redrawing. An empty parentId means matchedCategory
     * is compared with top-level items; otherwise it is compared with their children. Example: 12
     * expense categories form groups of 5, 5 and 2, so a top-level match on the seventh category
     * sets selectPos to 1. Income transactions leave the pages as they are.
     */
    internal fun setCategoryDefaultParams(
        matchedCategory: Category,
        transactionType: TransactionTemplateType,
    ) {
        if (transactionType == TransactionTemplateType.EXPEND) {
            if (matchedCategory.parentId.isEmpty()) { // 没有二级分类
                // Page 0 is the expense page because both build methods add the expense list
                // first.
                val chooseCategoryList = mCategoryAdapter.getItem(0)
                for (allIndex in 0 until chooseCategoryList.list.size) {
                    val itemList = chooseCategoryList.list[allIndex].itemList!!
                    for (index in itemList.indices) {
                        val category = itemList[index]
                        if (matchedCategory.id == category.id) {
                            chooseCategoryList.selectPos = allIndex
                            mCategoryAdapter.notifyDataSetChanged()
                            break
                        }
                    }
                }
            } else { // 有二级分类
                val chooseCategoryList = mCategoryAdapter.getItem(0)
                for (allIndex in 0 until chooseCategoryList.list.size) {
                    val itemList = chooseCategoryList.list[allIndex].itemList!!
                    for (index in itemList.indices) {
                        val category = itemList[index]
                        if (category.child.isNotEmpty()) { // 有二级分类
                            val childList = category.child
                            for (childIndex in childList.indices) {
                                val child = childList[childIndex]
                                if (matchedCategory.id == child.id) {
                                    chooseCategoryList.selectPos = allIndex
                                    mCategoryAdapter.notifyDataSetChanged()
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Consumes single taps and double taps by returning true and does nothing else.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Rebuilds both category pages for a book chosen in the picker, in the same
     * expense-then-income order as firstInitCategory. Unlike that method, it does not rerun
     * category/capital matching or update().
     */
    private fun changeCategoryByBook(book: Book) {
        val list = arrayListOf<FloatCategoryListVO>()
        val categoryIncome = FloatCategoryListVO()
        categoryIncome.list =
            generateCategoryData(store.getCategoryList(book.id, TransactionTemplateType.INCOME))
        categoryIncome.theme = theme
        val categoryExpend = FloatCategoryListVO()
        categoryExpend.list =
            generateCategoryData(store.getCategoryList(book.id, TransactionTemplateType.EXPEND))
        categoryExpend.theme = theme
        list.add(categoryExpend)
        list.add(categoryIncome)

        // Re-attaches the adapter and title strip each time the pages are rebuilt; the page-select
        // lambda passed here is empty.
        initPager(mBinding.viewPager, mBinding.magicIndicator, mCategoryAdapter) {

        }
        mCategoryAdapter.setList(list)
    }

    /**
     * Closes the dialog and then always calls onCloseMenuClick, even when both closing attempts
     * throw. If Dialog.dismiss throws, the window's decor view is removed from the WindowManager
     * directly, and any failure there is swallowed.
     */
    private fun dismiss(dialog: Dialog, onCloseMenuClick: () -> Unit) {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            val window = dialog.window
            if (window != null) {
                try {
                    window.windowManager.removeViewImmediate(window.decorView)
                } catch (e1: Exception) {
                    // 如果视图已经不存在，忽略异常
                }
            }
        }
        onCloseMenuClick()
    }

    /**
     * Opens a date-time picker bounded by startDate and endDate; the chosen Date goes to setTime
     * as epoch milliseconds. The picker opens at the current moment, not at transaction.time.
     */
    internal fun showTimePicker() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The two-index form calls Calendar.set(year, month, day). Calendar months are zero-based,
        // so month 1 here is the second month of the year.
        startDate[2000, 1] = 1
        endDate[2050, 1] = 1
        // This local theme comes from the bridge and shadows the class field, so the picker
        // follows the bridge setting: 0 follows system dark mode, 1 forces light and 2 forces
        // dark. Any other value leaves every color at 0 and keeps light mode.
        val theme = RMAutoBookkeepingBridge.instance.theme
        var titleColor = 0
        var cancelColor = 0
        var submitColor = 0
        var isDarkTheme = false
        when (theme) {
            0 -> if (!mContext.isDarkMode()) {
                titleColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
                cancelColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
                submitColor = ContextCompat.getColor(mContext, R.color.light_primary)
                isDarkTheme = false
            } else {
                titleColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
                cancelColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
                submitColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
                isDarkTheme = true
            }

            1 -> {
                titleColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
                cancelColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
                submitColor = ContextCompat.getColor(mContext, R.color.light_primary)
                isDarkTheme = false
            }

            2 -> {
                titleColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
                cancelColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
                submitColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
                isDarkTheme = true
            }
        }

        // setType shows year, month, day, hour and minute and hides seconds, in the same order as
        // the six labels below. isDialog(true) shows the picker as a dialog of its own.
        val pvTime = TimePickerBuilder(mContext) { date: Date, _: View? ->
            setTime(date.time)
        }.setType(booleanArrayOf(true, true, true, true, true, false))
            .setCancelText("取消")
            .setSubmitText("确认")
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(true)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setTextColorOut(cancelColor)
            .setTextColorCenter(titleColor)
            .setSubmitColor(submitColor)
            .setDarkMode(isDarkTheme)
            .isCenterLabel(false)
            .isDialog(true)
            .build()
        pvTime.show()
    }

    /**
     * 分类数据（每 5 个一组）
     */
    private fun generateCategoryData(
        allDataList: List<Category>
    ): ArrayList<CategoryListVO> {
        // Splits categories into consecutive groups of five for the paged grid. With 12 items,
        // counts 5 and 10 each flush a full group; count 12 is the last item and 12 % 5 != 0, so
        // the two leftovers flush as a third group, giving sizes 5, 5 and 2. An empty input
        // returns an empty list. Exactly 10 items give two groups, the second flushed by the
        // last-item branch at count 10.
        val result = arrayListOf<CategoryListVO>()
        val tempList = arrayListOf<Category>()
        var count = 0
        for (data in allDataList) {
            count++
            if (count % 5 != 0) {
                tempList.add(data)
                // Flushes a short final group when the list size is not a multiple of five.
                if (count == allDataList.size) {
                    val categoryListVO = CategoryListVO()
                    categoryListVO.itemList!!.addAll(tempList)
                    result.add(categoryListVO)
                }
                continue
            }
            tempList.add(data)
            if (count == allDataList.size) {
                val categoryListVO = CategoryListVO()
                categoryListVO.itemList!!.addAll(tempList)
                result.add(categoryListVO)
                tempList.clear()
                continue
            }
            val categoryListVO = CategoryListVO()
            categoryListVO.itemList!!.addAll(tempList)
            result.add(categoryListVO)
            tempList.clear()
        }
        return result
    }

    /**
     * Checks time, book, category and amount in that order and stops with an error toast at the
     * first one missing. Only then is the DTO built and saved. On success the toast shows,
     * onSaveComplete receives the DTO and the window closes through dismiss.
     */
    internal fun doSave(
        mDialog: Dialog,
        onSaveComplete: (TransactionDTO) -> Unit,
        onCloseMenuClick: () -> Unit,
    ) {
        val time = transaction.time
        if (time == null) {
            SaveSuccessToastHelper.showErrorToast(
                mContext,
                mContext.checkIsDarkMode(theme),
                "请选择时间"
            )
            return
        }
        val book = transaction.book
        if (book == null) {
            SaveSuccessToastHelper.showErrorToast(
                mContext,
                mContext.checkIsDarkMode(theme),
                "请选择账本"
            )
            return
        }
        val category = transaction.category
        if (category == null) {
            SaveSuccessToastHelper.showErrorToast(
                mContext,
                mContext.checkIsDarkMode(theme),
                "请选择分类"
            )
            return
        }
        val moneyStr = transaction.money
        // An amount containing '+' or '-' is still a calculator expression, so the calculator is
        // asked to evaluate it first. The DTO below reads transaction.money again rather than
        // using moneyStr.
        if (moneyStr.contains('+') || moneyStr.contains('-')) {
            // 说明是计算式
            mBinding.calculatorView.maybeNotCalc(null)
        }
        if (moneyStr.isBlank()) {
            SaveSuccessToastHelper.showErrorToast(
                mContext,
                mContext.checkIsDarkMode(theme),
                "请填写金额"
            )
            return
        }
        // The first block builds the DTO, hands it to the Flutter delegate's saveTransaction, and
        // returns the DTO itself through also. A missing capital becomes Capital.EMPTY.
        suspendResultCallback(mContext, {
            TransactionDTO(
                isReimbursement = transaction.isReimbursement,
                money = transaction.money,
                time = time,
                remark = transaction.remark,
                book = book,
                category = category,
                capital = transaction.capital ?: Capital.EMPTY,
                transactionTemplateType = transaction.transactionTemplateType,
                source = transaction.source,
                excluded = transaction.excluded
            ).also {
                FlutterAppDelegateProvider.getDelegate(mContext)
                    .saveTransaction(it)
            }
        }, success = {
            SaveSuccessToastHelper.showSuccessToast(
                mContext,
                mContext.checkIsDarkMode(theme)
            )
            onSaveComplete(it)
            dismiss(mDialog, onCloseMenuClick)
        })
    }

    /**
     * Binds the two-page ViewPager2 to a title strip. Adjust mode spreads the titles evenly,
     * tapping a title jumps to its page, no indicator is drawn, and page changes are reported to
     * the MagicIndicator through Window1PagerPageChangeCallback. offscreenPageLimit 2 keeps both
     * pages created.
     */
    private fun initPager(
        viewPager: ViewPager2,
        magicIndicator: MagicIndicator,
        mAdapter: FloatCategoryAdapter,
        onPosSelect: (pos: Int) -> Unit,
    ) {
        val list = arrayListOf("支出", "收入")
        viewPager.adapter = mAdapter
        viewPager.offscreenPageLimit = 2
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = list.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = SimplePagerTitleView(context)
                titleView.text = list[index]
                titleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? = null
        }
        magicIndicator.setNavigator(commonNavigator)
        viewPager.registerOnPageChangeCallback(Window1PagerPageChangeCallback(magicIndicator, this))
    }

    /**
     * Each setter writes one field into transaction and then refreshes only the view that shows
     * that field.
     */
    private fun setBook(book: Book?) {
        transaction.book = book
        updateBookView()
    }

    private fun setCapital(capital: Capital?) {
        transaction.capital = capital
        updateCapitalView()
    }

    private fun setMoney(money: String) {
        transaction.money = money
        updateMoneyView()
    }

    private fun setRemark(remark: String) {
        transaction.remark = remark
        updateRemarkView()
    }

    private fun setTime(date: Long?) {
        transaction.time = date
        updateTimeView()
    }

    /**
     * Offers the books from store and shows an error toast when there are none. Choosing a book
     * sets it on the transaction and rebuilds the category pages for it; closing the picker clears
     * bookPicker.
     */
    internal fun showBookPicker() {
        if (bookPicker?.isShowing == true) return
        val selectBookList = store.getSelectBookList()
        if (selectBookList.isEmpty()) {
            SaveSuccessToastHelper.showErrorToast(
                mContext,
                mContext.checkIsDarkMode(theme),
                "没有可用的账单，请创建一个新的账本"
            )
            return
        }
        bookPicker = BookPicker(
            mContext,
            mContext.checkIsDarkMode(theme),
            selectBookList,
            transaction.book?.id,
            {
                bookPicker = null
            }, {
                setBook(it)
                changeCategoryByBook(it)
            }
        )
    }

    /**
     * Unlike showBookPicker, no empty-list check is made here. The current capital id is passed in
     * so the picker can mark it.
     */
    internal fun showCapitalPicker() {
        if (capitalPicker?.isShowing == true) return
        capitalPicker = CapitalPicker(
            mContext,
            mContext.checkIsDarkMode(theme),
            store.getSelectCapitalList(),
            transaction.capital?.id,
            {
                capitalPicker = null
            }, {
                setCapital(it)
            })
    }

    /**
     * An empty amount hides the amount text and shows the hint in its place. Any other text,
     * including "0.00", shows the amount.
     */
    private fun updateMoneyView() {
        mBinding.tvMoney.text = transaction.money

        if (transaction.money.isEmpty()) {
            mBinding.tvMoney.visibility = View.GONE
            mBinding.tvMoneyHint.visibility = View.VISIBLE
        } else {
            mBinding.tvMoney.visibility = View.VISIBLE
            mBinding.tvMoneyHint.visibility = View.GONE
        }
    }

    private fun updateRemarkView() {
        mBinding.etRemark.setText(transaction.remark)
    }

    /**
     * Shows nothing when no time is set. A time in the current year uses MM-dd HH:mm:ss, and other
     * years add a yyyy- prefix. The year test compares the formatted year strings of the time and
     * of now.
     */
    private fun updateTimeView() {
        val time = transaction.time
        if (time == null) {
            mBinding.tvTime.text = ""
            return
        }
        val year = TimeUtils.getStrTime(time, "yyyy")
        val nowYear = TimeUtils.getStrTime(System.currentTimeMillis(), "yyyy")
        mBinding.tvTime.text = if (year == nowYear) {
            TimeUtils.getStrTime(
                time,
                "MM-dd" + "  " + "HH:mm:ss"
            )
        } else {
            TimeUtils.getStrTime(
                time,
                "yyyy-MM-dd" + "  " + "HH:mm:ss"
            )
        }
    }

    private fun updateBookView() {
        mBinding.tvBook.text = transaction.book?.name
    }

    /**
     * A null capital or Capital.COMPAT_EMPTY shows the no-account string. Any other capital shows
     * its name, with the short card number from showCardNo in parentheses when a card number is
     * present.
     */
    internal fun updateCapitalView() {
        val currentCapital = transaction.capital
        var text = currentCapital?.name
        if (currentCapital == null || currentCapital == Capital.COMPAT_EMPTY) {
            text = mContext.getString(R.string.auto_bookkeeping_no_account)
        } else {
            if (currentCapital.cardNo.isNotEmpty()) {
                val shortCardNo = currentCapital.cardNo.showCardNo
                text += "($shortCardNo)"
            }
        }
        mBinding.tvCapital.text = text
    }

    /**
     * Moves the pager to match the transaction type: expense goes to page 0 and any other type to
     * page 1.
     */
    private fun updateChoicePayOrIncome(transaction: AutoBookkeepingTransaction) {
        // 选择支出还是收入
        if (transaction.transactionTemplateType == TransactionTemplateType.EXPEND) {
            mBinding.viewPager.currentItem = 0
        } else {
            mBinding.viewPager.currentItem = 1
        }
    }

    /**
     * Refreshes every view from transaction. Amount and remark suggestions are set up only while
     * the amount is empty; when an amount is present the match cards keep their current
     * visibility.
     */
    private fun update() {
        updateBookView()
        updateTimeView()
        updateRemarkView()
        updateMoneyView()
        updateChoicePayOrIncome(transaction)
        mBinding.tvBudget.isSelected = transaction.excluded.isIncludeBudget()
        mBinding.tvIncomePay.isSelected = transaction.excluded.isIncludeIncomePay()
        val money = transaction.money
        mBinding.tvMoney.text = money

        if (money.isEmpty()) {
            // 金额为空才显示下面的金额备选和备注备选
            initMatchMoneyUi(transaction.matchMoneyList)
            initMatchReamrkUi(transaction.matchRemarkList)
        }
        updateTheme(theme)
    }

    /**
     * 0 follows the system dark mode, 1 is light and 2 is dark. Any other value leaves the colors
     * the layout set.
     */
    private fun updateTheme(theme: Int) {
        when (theme) {
            0 -> {
                if (mContext.isDarkMode()) {
                    setDarkUi()
                } else {
                    setLightUi()
                }
            }

            1 -> {
                setLightUi()
            }

            2 -> {
                setDarkUi()
            }
        }
    }

    /**
     * Restyles the card, the chips, the remark box, the match cards and the calculator for dark
     * mode; setLightUi does the same for light mode.
     */
    private fun setDarkUi() {
        mBinding.cvItem.setCardBackgroundColor(mContext.resources.getColor(R.color.dark_bg2))
        mBinding.tvMoney.setTextColor(mContext.resources.getColor(R.color.dark_primary_text))
        mBinding.tvTime.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
        mBinding.tvTime.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)

        mBinding.tvBook.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
        mBinding.tvBook.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)

        mBinding.tvCapital.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
        mBinding.tvCapital.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
        mBinding.tvReimbursement.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
        mBinding.tvReimbursement.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
        mBinding.tvBudget.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
        mBinding.tvBudget.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
        mBinding.tvIncomePay.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
        mBinding.tvIncomePay.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)

        mBinding.flIndicator.setBackgroundResource(R.drawable.shape_float_category_choice_tab_bg_dark)
        mBinding.llRemarkBg.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg_dark)
        mBinding.cvLogo.setCardBackgroundColor(mContext.resources.getColor(com.torvinor.ui.R.color.white_alpha80))
        mBinding.tvCancel.setBackgroundResource(
            R.drawable.shape_auto_bookkeeping_cancel_bg_dark
        )
        mBinding.etRemark.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))

        mBinding.tvRemarkTitle.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
        mBinding.tvName.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
        mBinding.tvMoneyHint.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
        mBinding.cvMatchMoney.setCardBackgroundColor(mContext.resources.getColor(R.color.dark_primaryContainer))
        mBinding.cvMatchRemark.setCardBackgroundColor(mContext.resources.getColor(R.color.dark_primaryContainer))

        mBinding.calculatorView.setThemeUi(true)
    }

    private fun setLightUi() {
        mBinding.cvItem.setCardBackgroundColor(mContext.resources.getColor(R.color.white))
        mBinding.tvMoney.setTextColor(mContext.resources.getColor(R.color.colorPrimaryText21))
        mBinding.tvTime.setTextColor(mContext.resources.getColor(R.color.light_primary))
        mBinding.tvTime.setBackgroundResource(R.drawable.selector_reimbursement_bg)

        mBinding.tvBook.setTextColor(mContext.resources.getColor(R.color.light_primary))
        mBinding.tvBook.setBackgroundResource(R.drawable.selector_reimbursement_bg)
        mBinding.tvCapital.setTextColor(mContext.resources.getColor(R.color.light_primary))
        mBinding.tvCapital.setBackgroundResource(R.drawable.selector_reimbursement_bg)
        mBinding.tvReimbursement.setBackgroundResource(R.drawable.selector_reimbursement_bg)
        mBinding.flIndicator.setBackgroundResource(R.drawable.shape_float_category_choice_tab_bg)
        mBinding.llRemarkBg.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg)
        mBinding.tvBudget.setBackgroundResource(R.drawable.selector_reimbursement_bg)
        mBinding.tvIncomePay.setBackgroundResource(R.drawable.selector_reimbursement_bg)

        mBinding.cvLogo.setCardBackgroundColor(mContext.resources.getColor(R.color.white))
        mBinding.tvCancel.setBackgroundResource(
            R.drawable.shape_auto_bookkeeping_cancel_bg
        )
        mBinding.calculatorView.setThemeUi(false)
        mBinding.tvName.setTextColor(mContext.resources.getColor(R.color.light_primary))
        mBinding.etRemark.setTextColor(mContext.resources.getColor(R.color.colorPrimaryText21))
        mBinding.tvRemarkTitle.setTextColor(mContext.resources.getColor(R.color.colorSecondaryText42))
        mBinding.tvMoneyHint.setTextColor(mContext.resources.getColor(R.color.colorGrayTextLight9E))
        mBinding.cvMatchMoney.setCardBackgroundColor(mContext.resources.getColor(R.color.white))
        mBinding.cvMatchRemark.setCardBackgroundColor(mContext.resources.getColor(R.color.white))
    }

    /**
     * Stores the new books, builds the category pages if no book has been resolved yet, and
     * refreshes an open book picker. It then picks the transaction's book: an empty list clears
     * it; otherwise the current book is kept if its id is still listed, else defaultBook is used,
     * else the first book. Example: with list [A, B], current id B keeps B, while current id C
     * falls back to defaultBook or A.
     */
    fun notifyBookUpdate(defaultBook: Book?, bookList: List<Book>) {
        store.defaultBook = defaultBook
        store.updateBookList(bookList)
        if (!isFirstInit) {
            firstInitCategory()
        }
        if (bookPicker?.isShowing == true) {
            bookPicker?.updateBookList(bookList)
        }

        if (bookList.isEmpty()) {
            setBook(null)
        } else {
            if (transaction.book == null) {
                setBook(defaultBook ?: bookList[0])
            } else {
                val id = transaction.book?.id.orEmpty()
                if (id.isEmpty()) {
                    setBook(defaultBook ?: bookList[0])
                } else {
                    val find = bookList.find { it.id == id }
                    setBook(find ?: defaultBook ?: bookList[0])
                }
            }
        }
    }

    /**
     * Stores the new capitals and refreshes an open picker with them. It then re-resolves the
     * transaction's capital id against the new list, through findToCapital for income transactions
     * and findFromCapital for all others.
     */
    fun notifyCapitalList(capitalList: List<Capital>) {
        store.updateCapitalList(capitalList)
        if (capitalPicker?.isShowing == true) {
            capitalPicker?.updateCapitalList(store.getSelectCapitalList())
        }
        val capital = if (transaction.transactionTemplateType == TransactionTemplateType.INCOME) {
            store.findToCapital(transaction.capital?.id)
        } else {
            store.findFromCapital(transaction.capital?.id)
        }
        setCapital(capital)
    }

    /**
     * Stores the new category map and rebuilds the pages. After the first build, the rebuild keeps
     * transaction.book.
     */
    fun notifyCategoryMap(categoryMap: Map<String, Map<Int, List<Category>>>) {
        store.updateCategoryMap(categoryMap)
        firstInitCategory()
    }

    /**
     * Builds the category pages for the resolved book, sets that book, asks store to match
     * category and capital, and refreshes all views. The adapter gets its pages before matching
     * starts, so the match callback has pages to select in. update() runs after the pages exist,
     * so updateChoicePayOrIncome can move to page 1.
     */
    private fun firstInitCategory() {
        val categoryList = arrayListOf<FloatCategoryListVO>()

        // Runs on the main dispatcher because it touches views. A non-empty book id ("bookId") from
        // the user settings overrides store.defaultBook. If that id is not in the book list, book
        // becomes null and nothing is built.
        CoroutineScope(Dispatchers.Main).launch {
            val autoBookId =
                mContext.getUserSettingStore().readUserSetting().getValue(UserSettingKey.CurrentBookIdKey)
            var book = store.defaultBook
            if (autoBookId.isNotEmpty()) {
                book = store.getSelectBookList().find { it.id == autoBookId }
                store.defaultBook = book
            }
            // A rebuild keeps the book the user picked in this window.
            if (isFirstInit) book = transaction.book ?: book
            // With no book nothing is built and isFirstInit stays false, so a later
            // notifyBookUpdate or notifyCategoryMap call retries the build.
            if (book != null) {
                isFirstInit = true

                val incomeCategory = FloatCategoryListVO()
                val incomeCategoryList = store.getCategoryList(book.id, TransactionTemplateType.INCOME)
                incomeCategory.list = generateCategoryData(incomeCategoryList)
                incomeCategory.theme = theme
                val expendCategory = FloatCategoryListVO()
                val expendCategoryList = store.getCategoryList(book.id, TransactionTemplateType.EXPEND)
                expendCategory.list = generateCategoryData(expendCategoryList)
                expendCategory.theme = theme
                categoryList.add(expendCategory)
                categoryList.add(incomeCategory)

                initPager(mBinding.viewPager, mBinding.magicIndicator, mCategoryAdapter) {

                }
                mCategoryAdapter.setList(categoryList)
                setBook(book)
                // 首次添加完成后，再次匹配下
                val currentTransaction = transaction
                // Without a time yet, matching uses the current time. The callback fills in
                // category and capital and selects the category in its page.
                store.matchCategoryCapital(
                    mContext, currentTransaction.transactionTemplateType, currentTransaction.source,
                    currentTransaction.remark, currentTransaction.time ?: System.currentTimeMillis(),
                    Window1MatchCategoryCapitalCallback(currentTransaction, this@BookkeepingTransactionWindow1),
                    platform
                )
                update()
            }
        }
    }

    /**
     * matchMoneyList 推荐的金额
     */
    private fun initMatchMoneyUi(matchMoneyList: List<String>) {
        // An empty list hides the suggestion card. Otherwise a new adapter is attached on each
        // call, and picking an amount hides the card and writes the amount straight into
        // transaction.
        if (matchMoneyList.isEmpty()) {
            mBinding.cvMatchMoney.visibility = View.GONE
            return
        }
        mBinding.cvMatchMoney.visibility = View.VISIBLE
        val matchMoneyAdapter = MatchMoneyAdapter().also {
            it.isDarkMode = mContext.checkIsDarkMode(theme)
            it.setList(matchMoneyList)
            mBinding.rvMoneyList.layoutManager = LinearLayoutManager(mBinding.rvMoneyList.context)
            mBinding.rvMoneyList.adapter = it
        }
        matchMoneyAdapter.setOnItemClickListener { _, _, position ->
            // 选择金额
            mBinding.cvMatchMoney.visibility = View.GONE
            transaction.money = matchMoneyAdapter.getItem(position)
            updateMoneyView()
        }
    }

    /**
     * matchRemarkList 匹配的备注
     */
    private fun initMatchReamrkUi(matchRemarkList: List<String>) {
        // Follows the same pattern for remarks. The chosen remark reaches the edit text through
        // updateRemarkView.
        if (matchRemarkList.isEmpty()) {
            mBinding.cvMatchRemark.visibility = View.GONE
            return
        }
        mBinding.cvMatchRemark.visibility = View.VISIBLE
        val matchRemarkAdapter = MatchRemarkAdapter().also {
            it.isDarkMode = mContext.checkIsDarkMode(theme)
            it.setList(matchRemarkList)
            mBinding.rvRemarkList.layoutManager = LinearLayoutManager(mBinding.rvRemarkList.context)
            mBinding.rvRemarkList.adapter = it
        }
        matchRemarkAdapter.setOnItemClickListener { _, _, position ->
            // 选择备注
            mBinding.cvMatchRemark.visibility = View.GONE
            transaction.remark = matchRemarkAdapter.getItem(position)
            updateRemarkView()
        }
    }
}
