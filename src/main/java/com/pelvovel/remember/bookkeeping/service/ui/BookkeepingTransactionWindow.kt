/*
 * Builds and runs a bottom dialog where the user enters one bookkeeping entry: amount, time, book,
 * category, account, discount, remark and flags. Every control writes into the mutable
 * AutoBookkeepingTransaction held in `transaction`, and the views are redrawn from it. The
 * constructor inflates the layout, wires the listeners and starts the first category load. After
 * that, the owner pushes data in through notifyCategoryMap, notifyCapitalList and
 * notifyBookUpdate, which store it in the TransactionDataStore and refresh the views, and
 * updateRecognizedPayment merges amounts recognized later. Category and account are matched
 * asynchronously; the user-selected flags and a version counter keep a late match from overwriting
 * a newer choice. doSave validates the transaction, saves it through a suspend call and, on
 * success, reports the result and closes the dialog.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.torvinor.ui.ktx.isDarkMode
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.auto.AutoBookkeepingAccessibilityService
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.bean.CategoryListVO
import com.pelvovel.remember.bookkeeping.bean.FloatCategoryListVO
import com.pelvovel.remember.bookkeeping.databinding.WindowBookkeepingMenu1Binding
import com.pelvovel.remember.bookkeeping.flutter.AutoBookCreateResult
import com.pelvovel.remember.bookkeeping.helper.AutoBookkeepingOverlayWindowHelper
import com.pelvovel.remember.bookkeeping.helper.SaveSuccessToastHelper
import com.pelvovel.remember.bookkeeping.ktx.checkIsDarkMode
import com.pelvovel.remember.bookkeeping.ktx.showCardNo
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import com.pelvovel.remember.bookkeeping.service.AutoBookkeepingTransaction
import com.pelvovel.remember.bookkeeping.service.RMAutoBookkeepingBridge
import com.pelvovel.remember.bookkeeping.service.TransactionDataStore
import com.pelvovel.remember.bookkeeping.service.TransactionPropertyCache
import com.pelvovel.remember.bookkeeping.utils.TimeUtils

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 记一笔 记账
 */
class BookkeepingTransactionWindow(
  val mContext: Context,
  private val platform: Platform,
  var transaction: AutoBookkeepingTransaction,
  val onCloseMenuClick: () -> Unit,
  val onSaveComplete: (billResult: TransactionDTO) -> Unit,
  private val store: TransactionDataStore,
  private var theme: Int,
  onDismiss: DialogInterface.OnDismissListener,
) {

  /**
   * Binding of the inflated layout. It is assigned first in init, so every view helper below can
   * use it.
   */
  internal var mBinding: WindowBookkeepingMenu1Binding

  /**
   * Adapter for the expense, income and transfer pages. It is created in init once the dialog
   * window exists, and category, theme and transfer refreshes all go through it.
   */
  private lateinit var mPagerAdapter: BookkeepingPagerAdapter
  /**
   * Each picker field holds the picker that is currently open. Its show method returns early while
   * the picker is showing, and the picker's dismiss callback sets the field back to null.
   */
  private var bookPicker: BookPicker? = null
  private var discountPicker: DiscountEditPicker? = null
  private var remarkPicker: RemarkEditPicker? = null
  private var capitalPicker: CapitalPicker? = null
  private var fromCapitalPicker: CapitalPicker? = null
  private var toCapitalPicker: CapitalPicker? = null
  /**
   * Becomes true only when firstInitCategory finds a default book. While it stays false,
   * notifyBookUpdate tries the initial category load again.
   */
  private var isFirstInit = false
  private var currentValue = 0f
  /**
   * Read by the transfer state provider, so the transfer page draws in the same light or dark
   * scheme as the rest of the window; setDarkUi and setLightUi set it.
   */
  private var mIsDarkUi = false
  /**
   * Once the user picks an account, automatic matches no longer replace it. categorySelectedByUser
   * does the same for category taps.
   */
  private var capitalSelectedByUser = false
  private var categorySelectedByUser = false
  /**
   * Incremented at the start of every automatic account match. A match callback applies its
   * account only if the counter still equals the value it captured. For example, a match started
   * when the counter became 1 is ignored once refreshCapital has raised it to 2.
   */
  private var capitalMatchVersion = 0

  init {
    // The dialog ignores touches outside it but can still be cancelled, for example with the back
    // key; onDismiss is attached before the view is set.
    val dialog = AlertDialog.Builder(mContext).create()
    val view = LayoutInflater.from(mContext).inflate(R.layout.window_bookkeeping_menu_1, null)
    mBinding = WindowBookkeepingMenu1Binding.bind(view)
    dialog.setOnDismissListener(onDismiss)
    dialog.setView(view)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(true)
    val window = dialog.window
    if (window != null) {
      // Places the dialog as a bottom sheet using the picker library's slide animation, and passes
      // the 0.1f value and the focusable flag straight to the helper.
      AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
        window,
        0.1f,
        com.bigkoo.pickerview.R.style.picker_view_slide_anim,
        focusable = true
      )
      mPagerAdapter = BookkeepingPagerAdapter()
      mPagerAdapter.theme = theme
      // This lambda runs each time the transfer page asks for its state. It therefore reads the
      // current from and to accounts and mIsDarkUi, not values captured at construction.
      mPagerAdapter.transferStateProvider = {
        BookkeepingPagerAdapter.TransferState(
          fromCapital = transaction.fromCapital,
          toCapital = transaction.toCapital,
          isDark = mIsDarkUi,
          noAccountText = mContext.getString(R.string.auto_bookkeeping_no_account)
        )
      }
      // The account slots on the transfer page open the from and to pickers, and those pickers
      // refuse the same account on both sides.
      mPagerAdapter.onTransferFromClick = { showFromCapitalPicker() }
      mPagerAdapter.onTransferToClick = { showToCapitalPicker() }
      //默认渲染
      firstInitCategory()
      // Both a click and a long press on cancel close the dialog and run onCloseMenuClick.
      mBinding.tvCancel.setOnClickListener {
        dismiss(dialog, onCloseMenuClick)
      }
      mBinding.tvCancel.setOnLongClickListener {
        dismiss(dialog, onCloseMenuClick)
        return@setOnLongClickListener true
      }
      mBinding.tvTime.click { showTimePicker() }
      // The view's selected state is flipped first and then copied into the transaction. The
      // budget and income-pay toggles below follow the same pattern through transaction.excluded.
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

      // These use the debounced click extension, so a quick double tap cannot open two pickers or
      // start two saves.
      mBinding.tvDiscount.click { showDiscountPicker() }
      mBinding.llRemarkBg.click { showRemarkPicker() }
      mBinding.etRemark.click { showRemarkPicker() }
      mBinding.tvBook.click { showBookPicker() }
      mBinding.tvCapital.click { showCapitalPicker() }
      mBinding.tvSave.click { doSave(dialog, onSaveComplete, onCloseMenuClick) }
      calculatorViewOption()

      // Collapses or expands the category pager, the flex area and the remark row together, and
      // swaps the arrow icon to match.
      mBinding.llDown.setOnClickListener {
        if (mBinding.viewPager.visibility == View.VISIBLE) {
          mBinding.viewPager.visibility = View.GONE
          mBinding.flexLayout.visibility = View.GONE
          mBinding.llRemark.visibility = View.GONE
          mBinding.ivDown.setImageResource(R.drawable.baseline_keyboard_arrow_up_24)
        } else {
          mBinding.viewPager.visibility = View.VISIBLE
          mBinding.flexLayout.visibility = View.VISIBLE
          mBinding.llRemark.visibility = View.VISIBLE
          mBinding.ivDown.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
        }
      }

      // Both a page item tap and a child category tap mark the category as chosen by the user. A
      // pending automatic match from firstInitCategory then leaves it alone.
      mPagerAdapter.onItemWithViewClick = { category, _, _ ->
        // 修改计算分类
        categorySelectedByUser = true
        transaction.category = category
      }
      mPagerAdapter.onChildClick = { category, _, _, _ ->
        // 修改分类
        categorySelectedByUser = true
        transaction.category = category
      }

      // A process-wide flag on the accessibility service stops a second window from showing while
      // one is up. If the flag is already set, this dialog is built but not shown.
      if (!AutoBookkeepingAccessibilityService.isShowing) {
        dialog.show()
        AutoBookkeepingAccessibilityService.isShowing = true
      }
    }
  }

  /**
   * Stores the new map and then rebuilds the pages. With no book yet it reruns the full initial
   * load, including matching; otherwise it only rebuilds the pages for the current book.
   */
  fun notifyCategoryMap(categoryMap: Map<String, Map<Int, List<Category>>>) {
    store.updateCategoryMap(categoryMap)
    val book = transaction.book
    if (book == null) {
      //默认渲染
      firstInitCategory()
    } else {
      //切换账本 刷新分类
      changeCategoryByBook(book)
    }
  }

  /**
   * Any open account picker gets the new list in place. The single account is then resolved again
   * against the list, and the transfer page is redrawn.
   */
  fun notifyCapitalList(capitalList: List<Capital>) {
    store.updateCapitalList(capitalList)
    capitalPicker?.takeIf { it.isShowing }?.updateCapitalList(store.getSelectCapitalList())
    fromCapitalPicker?.takeIf { it.isShowing }?.updateCapitalList(store.getSelectCapitalList())
    toCapitalPicker?.takeIf { it.isShowing }?.updateCapitalList(store.getSelectCapitalList())
    refreshCapital()
    updateTransferCapitalView()
  }

  /**
   * Keeps the current book if its id is still in the list; otherwise it falls back to defaultBook,
   * or to the first entry when there is no default. An empty list clears the book. For example,
   * current id "b2", list [b1, b3] and default null select b1.
   */
  fun notifyBookUpdate(defaultBook: Book?, bookList: List<Book>) {
    store.defaultBook = defaultBook
    store.updateBookList(bookList)
    if (!isFirstInit) {
      firstInitCategory()
    }
    //刷新弹窗
    bookPicker?.takeIf { it.isShowing }?.updateBookList(bookList)
    if (bookList.isEmpty()) {
      setBook(null)
    } else {
      if (transaction.book == null) {
        setBook(defaultBook ?: bookList[0])
      } else {
        val id = transaction.book?.id ?: ""
        if (id.isEmpty()) {
          setBook(defaultBook ?: bookList[0])
        } else {
          val find = bookList.find { it.id == id }
          if (find == null) {
            setBook(defaultBook ?: bookList[0])
          } else {
            setBook(find)
          }
        }
      }
    }
  }

  /**
   * 将识别到的支付信息（金额、折扣、日期）应用到记账窗口
   * @return 是否成功应用并发生了变化
   */
  fun updateRecognizedPayment(updatedTransaction: AutoBookkeepingTransaction): Boolean {
    // Only non-blank values that differ from the current ones count as changes. The time is filled
    // in only when the amount or discount changed and no time is set yet, so a recognized time
    // never replaces one already chosen. The calculator is also given the new amount, so later
    // edits start from it.
    var changed = false
    val newMoney = updatedTransaction.money
    if (newMoney.isNotBlank() && newMoney != transaction.money) {
      transaction.money = newMoney
      updateMoneyView()
      mBinding.calculatorView.setOutputMoney(newMoney)
      changed = true
    }
    val newDiscount = updatedTransaction.discount
    if (newDiscount.isNotBlank() && newDiscount != transaction.discount) {
      transaction.discount = newDiscount
      updateDiscountView()
      changed = true
    }
    val newTime = updatedTransaction.time
    if (changed && newTime != null && transaction.time == null) {
      transaction.time = newTime
      updateTimeView()
    }
    return changed
  }

  /**
   * Checks run in this order: time, book, category (skipped for transfers), then for transfers
   * both accounts present with non-empty ids and different from each other. Each failure shows an
   * error toast and returns without saving.
   */
  internal fun doSave(dialog: Dialog, onSaveComplete: (billResult: TransactionDTO) -> Unit, onCloseMenuClick: () -> Unit) {
    val time = transaction.time
    if (time == null) {
      SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), "请选择时间")
      return
    }
    val book = transaction.book
    if (book == null) {
      SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), "请选择账本")
      return
    }

    val isTransfer = transaction.transactionTemplateType == TransactionTemplateType.TRANSFER
    val category = transaction.category
    if (!isTransfer && category == null) {
      SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), "请选择分类")
      return
    }

    if (isTransfer) {
      val fromCapital = transaction.fromCapital
      val toCapital = transaction.toCapital
      if (fromCapital == null || fromCapital.id.isEmpty()) {
        SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), mContext.getString(R.string.auto_bookkeeping_toast_choice_from_capital))
        return
      }
      if (toCapital == null || toCapital.id.isEmpty()) {
        SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), mContext.getString(R.string.auto_bookkeeping_toast_choice_to_capital))
        return
      }
      if (fromCapital.id == toCapital.id) {
        SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), mContext.getString(R.string.auto_bookkeeping_toast_same_capital))
        return
      }
    }

    val money = transaction.money

    // If the amount still contains an arithmetic operator, the calculator's maybeNotCalc is called
    // before saving. The blank check below still tests the string read just above.
    if (money.contains('+') || money.contains('-') || money.contains('×') || money.contains('÷')) {
      mBinding.calculatorView.maybeNotCalc(null)
    }

    if (money.isBlank()) {
      SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), "请填写金额")
      return
    }

    // The save runs in the suspend block. On success the toast is shown, onSaveComplete receives
    // the saved DTO, and dismiss closes the dialog and fires onCloseMenuClick.
    suspendResultCallback(
      mContext,
      block = {
        saveTransactionBlock(isTransfer, this, time, book, category)
      },
      success = {
        SaveSuccessToastHelper.showSuccessToast(mContext, mContext.checkIsDarkMode(theme))
        onSaveComplete(it)
        dismiss(dialog, onCloseMenuClick)
      }
    )
  }

  /**
   * Builds a DoSaveTransaction from the validated values and this window, then invokes it. Its
   * result is what doSave passes to onSaveComplete.
   */
  private suspend fun saveTransactionBlock(
    isTransfer: Boolean,
    window: BookkeepingTransactionWindow,
    date: Long,
    book: Book,
    category: Category?
  ): TransactionDTO = DoSaveTransaction(isTransfer, window, date, book, category)()

  // The new book copies the categories of the book chosen in the window.
  private suspend fun createBookBlock(name: String, monthBudget: String?): AutoBookCreateResult =
    createAndSelectAutoBook(mContext, name, transaction.book?.id ?: "")

  /**
   * Binds the adapter to the pager and builds a three-title navigator for expense, income and
   * transfer; tapping a title switches to that page. Page changes go to a PagerPageChangeCallback
   * built with this window. offscreenPageLimit 3 keeps all three pages alive. Title and indicator
   * colors are fixed by checkIsDarkMode(theme) when they are created.
   */
  private fun initPager(viewPager: ViewPager2, magicIndicator: MagicIndicator, mAdapter: BookkeepingPagerAdapter, onPosSelect: (position: Int) -> Unit) {
    val titles: MutableList<String> = arrayListOf("支出", "收入", "转账")
    viewPager.adapter = mAdapter
    viewPager.offscreenPageLimit = 3
    val commonNavigator = CommonNavigator(mContext)
    commonNavigator.isAdjustMode = true
    commonNavigator.adapter = object : CommonNavigatorAdapter() {
      override fun getCount(): Int = titles.size

      override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = ColorTransitionPagerTitleView(context)
        titleView.text = titles[index]
        val isDark = mContext.checkIsDarkMode(theme)
        titleView.normalColor = ContextCompat.getColor(context, if (isDark) R.color.colorWhiteTextFa else R.color.colorSecondaryText42)
        titleView.selectedColor = ContextCompat.getColor(context, if (isDark) R.color.dark_primary_text else R.color.light_primary)
        titleView.setOnClickListener { viewPager.currentItem = index }
        return titleView
      }

      override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
        indicator.setColors(ContextCompat.getColor(context, if (mContext.checkIsDarkMode(theme)) R.color.dark_primary_text else R.color.light_primary))
        return indicator
      }
    }
    magicIndicator.navigator = commonNavigator
    viewPager.registerOnPageChangeCallback(PagerPageChangeCallback(magicIndicator, this))
  }

  /**
   * Launches on the main dispatcher and does nothing until store.defaultBook exists. The expense
   * list is added first and the income list second, so they become tabs 0 and 1. It then selects
   * the default book and starts a category and account match. The match uses the transaction's
   * type, source, remark and time, or the current time if none is set. Finally update() fills
   * every view.
   */
  private fun firstInitCategory() {
    val flexList = mutableListOf<FloatCategoryListVO>()
    CoroutineScope(Dispatchers.Main).launch {
      val defaultBook = store.defaultBook
      if (defaultBook != null) {
        isFirstInit = true
        val incomeCategoryVO = FloatCategoryListVO()
        incomeCategoryVO.list = generateCategoryData(store.getCategoryList(defaultBook.id, TransactionTemplateType.INCOME))
        incomeCategoryVO.theme = theme
        val expendCategoryVO = FloatCategoryListVO()
        expendCategoryVO.list = generateCategoryData(store.getCategoryList(defaultBook.id, TransactionTemplateType.EXPEND))
        expendCategoryVO.theme = theme
        flexList.add(expendCategoryVO)
        flexList.add(incomeCategoryVO)
        initPager(
          mBinding.viewPager,
          mBinding.magicIndicator,
          mPagerAdapter
        ) { }
        mPagerAdapter.setCategoryList(flexList)

        setBook(store.defaultBook)

        val matchVersion = ++capitalMatchVersion
        store.matchCategoryCapital(
          mContext,
          transaction.transactionTemplateType,
          transaction.source,
          transaction.remark,
          transaction.time ?: System.currentTimeMillis(),
          { category, capital ->
            if (!categorySelectedByUser) {
              // The matched category is applied only if the user has not tapped one.
              transaction.category = category
            }
            // The matched account is applied only if the user has not picked one and no newer
            // match has started since this one.
            if (!capitalSelectedByUser && matchVersion == capitalMatchVersion) {
              setCapital(capital)
            }
            // Marks the selected category on the expense page (0) for EXPEND and on the income
            // page (1) for every other type. setCategoryDefaultParams then sets which expense page
            // opens.
            val selectCategory = transaction.category
            if (transaction.transactionTemplateType == TransactionTemplateType.EXPEND) {
              mPagerAdapter.getCategoryItem(0).selectCategoryItem = selectCategory
            } else {
              mPagerAdapter.getCategoryItem(1).selectCategoryItem = selectCategory
            }
            if (selectCategory != null) {
              //查找位置
              setCategoryDefaultParams(selectCategory, transaction.transactionTemplateType)
              mPagerAdapter.notifyDataSetChanged()
            }
          },
          platform
        )
        update()
      }
    }
  }

  /**
   * 根据账本去设置分类
   */
  private fun changeCategoryByBook(book: Book) {
    //切换账本分类
    val flexList = mutableListOf<FloatCategoryListVO>()
    // Rebuilds both category lists for the given book, in the same expense-then-income order as
    // firstInitCategory, and sets the pager up again. No category or account matching runs here.
    val incomeCategoryVO = FloatCategoryListVO()
    incomeCategoryVO.list = generateCategoryData(store.getCategoryList(book.id, TransactionTemplateType.INCOME))
    incomeCategoryVO.theme = theme
    val expendCategoryVO = FloatCategoryListVO()
    expendCategoryVO.list = generateCategoryData(store.getCategoryList(book.id, TransactionTemplateType.EXPEND))
    expendCategoryVO.theme = theme
    flexList.add(expendCategoryVO)
    flexList.add(incomeCategoryVO)
    initPager(
      mBinding.viewPager,
      mBinding.magicIndicator,
      mPagerAdapter
    ) { }
    mPagerAdapter.setCategoryList(flexList)
  }

  /**
   * Splits the categories into groups of five, one CategoryListVO per group, with the last group
   * holding whatever is left. With 12 items, i=5 and i=10 each close a full group, and i=12 is not
   * a multiple of 5 but is the last item, giving sizes [5, 5, 2]. 10 items give exactly two
   * groups, and an empty input gives an empty list.
   */
  private fun generateCategoryData(allDataList: List<Category>): ArrayList<CategoryListVO> {
    val mList = ArrayList<CategoryListVO>()
    val tempList = ArrayList<Category>()
    var i = 0
    for (item in allDataList) {
      i++
      if (i % 5 == 0) {
        tempList.add(item)
        if (i == allDataList.size) {
          val vo = CategoryListVO()
          vo.itemList!!.addAll(tempList)
          mList.add(vo)
          tempList.clear()
        } else {
          val vo = CategoryListVO()
          vo.itemList!!.addAll(tempList)
          mList.add(vo)
          tempList.clear()
        }
      } else {
        tempList.add(item)
        if (i == allDataList.size) {
          val vo = CategoryListVO()
          vo.itemList!!.addAll(tempList)
          mList.add(vo)
        }
      }
    }
    return mList
  }


  /**
   * Copies every transaction field into its view, selects the tab for the transaction's type and
   * applies the theme. It runs once the initial load completes.
   */
  private fun update() {
    with(transaction) {
      updateDiscountView()
      updateBookView()
      updateTimeView()
      updateRemarkView()
      updateMoneyView()
      updateChoicePayOrIncome(this)
      mBinding.tvBudget.isSelected = excluded.isIncludeBudget()
      mBinding.tvIncomePay.isSelected = excluded.isIncludeIncomePay()
      mBinding.tvMoney.text = money
      // The calculator gets the same amount as its starting value, so opening it continues from
      // what is shown.
      mBinding.calculatorView.setOutputMoney(money)
      updateTheme(theme)
    }
  }


  /**
   * Each set method writes the transaction first and then calls the matching update method, which
   * reads back from the transaction, so the view always mirrors the transaction.
   */
  private fun setRemark(remark: String) {
    transaction.remark = remark
    updateRemarkView()
  }

  private fun updateRemarkView() {
    mBinding.etRemark.setText(transaction.remark)
  }

  private fun setTime(date: Long?) {
    transaction.time = date
    updateTimeView()
  }

  /**
   * Shows empty text when no time is set. A time in the current year uses the pattern MM-dd
   * HH:mm:ss; any other year uses yyyy-MM-dd HH:mm:ss, so the year appears only when it differs.
   */
  private fun updateTimeView() {
    val time = transaction.time
    if (time == null) {
      mBinding.tvTime.text = ""
      return
    }

    val year = TimeUtils.getStrTime(time, "yyyy")
    val currentYear = TimeUtils.getStrTime(System.currentTimeMillis(), "yyyy")
    if (year == currentYear) {
      mBinding.tvTime.text = TimeUtils.getStrTime(time, "MM-dd  HH:mm:ss")
    } else {
      mBinding.tvTime.text = TimeUtils.getStrTime(time, "yyyy-MM-dd  HH:mm:ss")
    }
  }

  private fun setMoney(money: String) {
    transaction.money = money
    updateMoneyView()
  }

  /**
   * An empty amount hides the amount text and shows the hint in its place.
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

  private fun setCapital(capital: Capital?) {
    transaction.capital = capital
    updateCapitalView()
  }

  /**
   * Both null and the Capital.COMPAT_EMPTY placeholder show the no-account text. A non-empty card
   * number is added after the name in parentheses, formatted by showCardNo.
   */
  private fun updateCapitalView() {
    val capital = transaction.capital
    var name = capital?.name
    if (capital == null || capital == Capital.COMPAT_EMPTY) {
      mBinding.tvCapital.text = mContext.getString(R.string.auto_bookkeeping_no_account)
      return
    }
    if (capital.cardNo.isNotEmpty()) {
      name = name + "(" + capital.cardNo.showCardNo + ")"
    }
    mBinding.tvCapital.text = name
  }

  /**
   * The strings "", "0", "0.0" and "0.00" count as no discount. Any other string, such as "0.000"
   * or "5", shows as a selected discount label. Text color and background follow
   * checkIsDarkMode(theme).
   */
  private fun updateDiscountView() {
    val discount = transaction.discount
    if (discount.isEmpty() || discount == "0" || discount == "0.0" || discount == "0.00") {
      mBinding.tvDiscount.text = "无优惠"
      mBinding.tvDiscount.isSelected = false
      if (mContext.checkIsDarkMode(theme)) {
        mBinding.tvDiscount.setTextColor(mContext.resources.getColor(R.color.light_inversePrimary))
        mBinding.tvDiscount.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
      } else {
        mBinding.tvDiscount.setTextColor(mContext.resources.getColor(R.color.light_primary))
        mBinding.tvDiscount.setBackgroundResource(R.drawable.selector_reimbursement_bg)
      }
    } else {
      mBinding.tvDiscount.text = "优惠 ￥$discount"
      mBinding.tvDiscount.isSelected = true
      if (mContext.checkIsDarkMode(theme)) {
        mBinding.tvDiscount.setTextColor(mContext.resources.getColor(R.color.white))
        mBinding.tvDiscount.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
      } else {
        mBinding.tvDiscount.setTextColor(mContext.resources.getColor(R.color.white))
        mBinding.tvDiscount.setBackgroundResource(R.drawable.selector_reimbursement_bg)
      }
    }
  }

  /**
   * A null book leaves the book label empty.
   */
  private fun updateBookView() {
    mBinding.tvBook.text = transaction.book?.name
  }

  private fun setBook(book: Book?) {
    transaction.book = book
    updateBookView()
  }

  /** 防抖点击：[delay] 毫秒内只响应一次 */
  private inline fun View.click(delay: Long = 600L, crossinline block: () -> Unit) {
    // Each view keeps its own debounce flag, captured by its listener. After a handled click,
    // further clicks are ignored until postDelayed clears the flag, which happens after delay
    // milliseconds (600 by default).
    var isClicked = false
    setOnClickListener {
      if (!isClicked) {
        isClicked = true
        block()
        postDelayed({ isClicked = false }, delay)
      }
    }
  }

  /**
   * Returns true for double taps and confirmed single taps, so both count as handled.
   */
  private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
      return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
      return true
    }
  }

  /**
   * Colors follow the bridge's global theme (0 follows the system, 1 light, 2 dark), not this
   * window's theme field. The picker shows year down to minute with seconds hidden and starts at
   * the current time, not the transaction's time. The chosen time is written through setTime.
   */
  internal fun showTimePicker() {
    val selected = Calendar.getInstance()
    val startDate = Calendar.getInstance()
    val endDate = Calendar.getInstance()
    // Calendar months start at 0, so month index 1 is the second month of each bound year.
    startDate[2000, 1] = 1
    endDate[2050, 1] = 1
    var centerTextColor = 0
    var outTextColor = 0
    var submitColor = 0
    var isDarkMode = false
    when (RMAutoBookkeepingBridge.instance.theme) {
      0 -> if (mContext.isDarkMode()) {
        //跟随系统
        centerTextColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
        outTextColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
        submitColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
        isDarkMode = true
      } else {
        centerTextColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
        outTextColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
        submitColor = ContextCompat.getColor(mContext, R.color.light_primary)
        isDarkMode = false
      }
      1 -> {
        //亮色
        centerTextColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
        outTextColor = ContextCompat.getColor(mContext, R.color.light_primary_text)
        submitColor = ContextCompat.getColor(mContext, R.color.light_primary)
        isDarkMode = false
      }
      2 -> {
        //暗色
        centerTextColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
        outTextColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
        submitColor = ContextCompat.getColor(mContext, R.color.dark_primary_text)
        isDarkMode = true
      }
    }
    val pvTime = TimePickerBuilder(mContext) { date, view ->
      setTime(date.time)
    }.setType(booleanArrayOf(true, true, true, true, true, false))
      .setCancelText("取消") //取消按钮文字
      .setSubmitText("确认") //确认按钮文字
      .setTitleText("")
      .setOutSideCancelable(true) //点击屏幕，点在控件外部范围时，是否取消显示
      .isCyclic(true) //是否循环滚动
      .setDate(selected) //设置默认当前时间
      .setRangDate(startDate, endDate) //设置起始时间
      .setLabel("年", "月", "日", "时", "分", "秒")
      .setTextColorOut(outTextColor)
      .setTextColorCenter(centerTextColor)
      .setSubmitColor(submitColor)
      .setDarkMode(isDarkMode)
      .isCenterLabel(false)
      .isDialog(true) //是否显示为对话框样式
      .build()
    pvTime.show()
  }

  /**
   * Returns while a book picker is open; otherwise it opens one with the store's books and the
   * current book id. Creating a book adds it to the list if missing and makes it the store's
   * default. It also merges its categories, rebuilds the pages, notifies the bridge with FLAG_ALL
   * and hands the book and categories to the picker callback; an error goes to the same callback.
   * Creation does not set transaction.book itself; only picking a book in the trailing lambda
   * does.
   */
  internal fun showBookPicker() {
    if (bookPicker?.isShowing == true) return
    bookPicker = BookPicker(
      mContext,
      mContext.checkIsDarkMode(theme),
      store.getSelectBookList(),
      transaction.book?.id,
      { bookPicker = null },
      { name, monthBudget, callback ->
        suspendResultCallback(mContext,
          block = {
            createBookBlock(name, monthBudget)
          },
          success = {
            val book = it.book
            val bookList = store.getSelectBookList().toMutableList()
            if (!bookList.any { listed -> listed.id == book.id }) bookList.add(book)
            store.defaultBook = book
            store.updateBookList(bookList)
            mergeCategoryMap(mapOf(book.id to it.categoryMap))
            changeCategoryByBook(book)
            RMAutoBookkeepingBridge.instance.notifyDataChanged(TransactionPropertyCache.FLAG_ALL)
            callback(book, it.categoryMap, null)
          }, onError = {
            callback(null, null, it)
          })
      }
    ) {
      setBook(it)
      changeCategoryByBook(it)
    }
  }

  /**
   * The edited discount string is stored exactly as entered, and the label is redrawn from it.
   */
  internal fun showDiscountPicker() {
    if (discountPicker?.isShowing == true) return
    discountPicker = DiscountEditPicker(
      mContext,
      mContext.checkIsDarkMode(theme),
      transaction.discount,
      { discountPicker = null },
      { discount ->
        transaction.discount = discount
        updateDiscountView()
      }
    )
  }

  internal fun showRemarkPicker() {
    if (remarkPicker?.isShowing == true) return
    remarkPicker = RemarkEditPicker(
      mContext,
      mContext.checkIsDarkMode(theme),
      transaction.remark,
      { remarkPicker = null },
      { remark -> setRemark(remark) }
    )
  }

  /**
   * Picking an account here marks it as chosen by the user, so refreshCapital and pending matches
   * keep it.
   */
  internal fun showCapitalPicker() {
    if (capitalPicker?.isShowing == true) return
    capitalPicker = CapitalPicker(
      mContext,
      mContext.checkIsDarkMode(theme),
      store.getSelectCapitalList(),
      transaction.capital?.id,
      { capitalPicker = null },
      { capital ->
        capitalSelectedByUser = true
        setCapital(capital)
      }
    )
  }

  /**
   * If the user picked an account, or the current account has an id, no matching runs. An account
   * with an id is looked up again in the new list, and becomes null (shown as no account) if it is
   * gone; one with an empty id is kept as it is. Otherwise an async match starts, and its result
   * is applied only if there is still no user pick, no newer match and the same transaction type
   * as when it began.
   */
  private fun refreshCapital() {
    val matchVersion = ++capitalMatchVersion
    val currentCapital = transaction.capital
    if (capitalSelectedByUser || !currentCapital?.id.isNullOrEmpty()) {
      val found = if (currentCapital?.id.isNullOrEmpty()) {
        currentCapital
      } else {
        store.getSelectCapitalList().find { it.id == currentCapital?.id }
      }
      setCapital(found)
      return
    }
    val transactionType = transaction.transactionTemplateType
    suspendResultCallback(
      mContext,
      block = {
        store.matchCapital(mContext, transactionType, platform)
      },
      success = { capital ->
        if (!capitalSelectedByUser && matchVersion == capitalMatchVersion && transactionType == transaction.transactionTemplateType) {
          setCapital(capital)
        }
      }
    )
  }

  // 设置分类默认参数
  private fun setCategoryDefaultParams(matchedCategory: Category, transactionType: TransactionTemplateType) {
    // Acts only for EXPEND; other types leave page positions unchanged. A top-level category
    // (empty parentId) is searched among the page items and a child category among each item's
    // children. selectPos becomes the index of the page that holds the match, so the expense pager
    // opens on it.
    if (transactionType == TransactionTemplateType.EXPEND) {
      //支出
      if (matchedCategory.parentId.isEmpty()) {
        //父分类
        val size = mPagerAdapter.getCategoryItem(0).list.size
        for (index in 0 until size) {
          val mCategory = mPagerAdapter.getCategoryItem(0).list[index]
          for (cItem in mCategory.itemList!!) {
            if (matchedCategory.id == cItem.id) {
              mPagerAdapter.getCategoryItem(0).selectPos = index
              mPagerAdapter.notifyDataSetChanged()
              break
            }
          }
        }
      } else {
        //子分类
        val size = mPagerAdapter.getCategoryItem(0).list.size
        for (index in 0 until size) {
          val mCategory = mPagerAdapter.getCategoryItem(0).list[index]
          for (cItem in mCategory.itemList!!) {
            if (cItem.child.isNotEmpty()) {
              for (cItemChild in cItem.child) {
                if (matchedCategory.id == cItemChild.id) {
                  mPagerAdapter.getCategoryItem(0).selectPos = index
                  mPagerAdapter.notifyDataSetChanged()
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
   * Maps INCOME to 1, TRANSFER to 2 and every other type to 0. The page is moved only if it
   * differs, and applyTabUi runs either way, so the controls are set even when the page is already
   * current.
   */
  private fun updateChoicePayOrIncome(transaction: AutoBookkeepingTransaction) {
    val targetIndex = when (transaction.transactionTemplateType) {
      TransactionTemplateType.INCOME -> 1
      TransactionTemplateType.TRANSFER -> 2
      else -> 0
    }
    if (mBinding.viewPager.currentItem != targetIndex) {
      mBinding.viewPager.currentItem = targetIndex
    }
    applyTabUi(targetIndex)
  }

  /** 根据 tab 索引应用 UI：0=支出 1=收入 2=转账。 */
  internal fun applyTabUi(index: Int) {
    // Expense shows every extra control. Income hides reimbursement and discount. Transfer hides
    // all of them, including the single account, because the transfer page shows its own from and
    // to accounts. An unknown index changes nothing.
    when (index) {
      0 -> {
        mBinding.tvReimbursement.visibility = View.VISIBLE
        mBinding.tvDiscount.visibility = View.VISIBLE
        mBinding.tvBudget.visibility = View.VISIBLE
        mBinding.tvIncomePay.visibility = View.VISIBLE
        mBinding.tvCapital.visibility = View.VISIBLE
      }
      1 -> {
        mBinding.tvReimbursement.visibility = View.GONE
        mBinding.tvDiscount.visibility = View.GONE
        mBinding.tvBudget.visibility = View.VISIBLE
        mBinding.tvIncomePay.visibility = View.VISIBLE
        mBinding.tvCapital.visibility = View.VISIBLE
      }
      2 -> {
        mBinding.tvReimbursement.visibility = View.GONE
        mBinding.tvDiscount.visibility = View.GONE
        mBinding.tvBudget.visibility = View.GONE
        mBinding.tvIncomePay.visibility = View.GONE
        mBinding.tvCapital.visibility = View.GONE
        updateTransferCapitalView()
      }
    }
  }

  /**
   * Theme 0 follows the system dark mode, 1 forces light and 2 forces dark. Any other value leaves
   * the colors as they are.
   */
  private fun updateTheme(theme: Int) {
    when (theme) {
      0 -> {
        //跟随系统
        if (mContext.isDarkMode()) {
          setDarkUi()
        } else {
          setLightUi()
        }
      }
      1 -> {
        //亮色
        setLightUi()
      }
      2 -> {
        //暗色
        setDarkUi()
      }
    }
  }

  /**
   * 暗色模式 UI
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
    // mIsDarkUi is set before notifyTransferChanged, so the state provider reports the new scheme
    // when the transfer page redraws.
    mIsDarkUi = true
    mPagerAdapter.notifyTransferChanged()
    mBinding.tvReimbursement.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
    mBinding.tvReimbursement.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
    mBinding.tvBudget.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
    mBinding.tvBudget.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
    mBinding.tvIncomePay.setTextColor(mContext.resources.getColor(R.color.color_reimbursement_dark))
    mBinding.tvIncomePay.setBackgroundResource(R.drawable.selector_reimbursement_bg_dark)
    mBinding.flIndicator.setBackgroundResource(R.drawable.shape_float_category_choice_tab_bg_dark)
    mBinding.llRemarkBg.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg_dark)
    mBinding.cvLogo.setCardBackgroundColor(mContext.resources.getColor(com.torvinor.ui.R.color.white_alpha80))
    mBinding.tvCancel.setBackgroundResource(R.drawable.shape_auto_bookkeeping_cancel_bg_dark)
    mBinding.etRemark.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
    mBinding.tvRemarkTitle.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
    mBinding.tvName.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
    mBinding.tvMoneyHint.setTextColor(mContext.resources.getColor(R.color.colorWhiteTextFa))
    mBinding.calculatorView.setThemeUi(true)
  }

  /**
   * 明亮模式 UI
   */
  private fun setLightUi() {
    mBinding.cvItem.setCardBackgroundColor(mContext.resources.getColor(R.color.white))
    mBinding.tvMoney.setTextColor(mContext.resources.getColor(R.color.colorPrimaryText21))
    mBinding.tvTime.setTextColor(mContext.resources.getColor(R.color.light_primary))
    mBinding.tvTime.setBackgroundResource(R.drawable.selector_reimbursement_bg)
    mBinding.tvBook.setTextColor(mContext.resources.getColor(R.color.light_primary))
    mBinding.tvBook.setBackgroundResource(R.drawable.selector_reimbursement_bg)
    mBinding.tvCapital.setTextColor(mContext.resources.getColor(R.color.light_primary))
    mBinding.tvCapital.setBackgroundResource(R.drawable.selector_reimbursement_bg)
    // Same order as in setDarkUi: the flag is cleared before the transfer page is asked to redraw.
    mIsDarkUi = false
    mPagerAdapter.notifyTransferChanged()
    mBinding.tvReimbursement.setBackgroundResource(R.drawable.selector_reimbursement_bg)
    mBinding.flIndicator.setBackgroundResource(R.drawable.shape_float_category_choice_tab_bg)
    mBinding.llRemarkBg.setBackgroundResource(R.drawable.shape_edit_bill_remark_bg)
    mBinding.tvBudget.setBackgroundResource(R.drawable.selector_reimbursement_bg)
    mBinding.tvIncomePay.setBackgroundResource(R.drawable.selector_reimbursement_bg)
    mBinding.cvLogo.setCardBackgroundColor(mContext.resources.getColor(R.color.white))
    mBinding.tvCancel.setBackgroundResource(R.drawable.shape_auto_bookkeeping_cancel_bg)
    mBinding.calculatorView.setThemeUi(false)
    mBinding.tvName.setTextColor(mContext.resources.getColor(R.color.light_primary))
    mBinding.etRemark.setTextColor(mContext.resources.getColor(R.color.colorPrimaryText21))
    mBinding.tvRemarkTitle.setTextColor(mContext.resources.getColor(R.color.colorSecondaryText42))
    mBinding.tvMoneyHint.setTextColor(mContext.resources.getColor(R.color.colorGrayTextLight9E))
  }

  /**
   * If dismiss throws, the decor view is removed from the window manager directly, and any error
   * there is ignored. onCloseMenuClick runs in every case.
   */
  private fun dismiss(dialog: Dialog, onCloseMenuClick: () -> Unit) {
    try {
      if (dialog.isShowing) dialog.dismiss()
    } catch (e: Exception) {
      dialog.window?.let { w ->
        try { w.windowManager.removeViewImmediate(w.decorView) } catch (_: Exception) {}
      }
    }
    onCloseMenuClick()
  }

  /**
   * The calculator's save reads the final amount and hides the calculator. Clear-all only resets
   * the displayed text to "0.00". Every amount update from the calculator is written through
   * setMoney. Tapping the amount or its hint copies the displayed text into the transaction and
   * opens the calculator with it.
   */
  private fun calculatorViewOption() {
    mBinding.calculatorView.setOnSaveClick {
      mBinding.calculatorView.getFinalMoney()
      mBinding.calculatorView.visibility = View.GONE
    }
    mBinding.calculatorView.setOnClearAllClick {
      mBinding.tvMoney.text = "0.00"
    }
    mBinding.calculatorView.setUpdateMoney {
      setMoney(it)
    }
    mBinding.tvMoney.click {
      transaction.money = mBinding.tvMoney.text.toString()
      mBinding.calculatorView.visibility = View.VISIBLE
      mBinding.calculatorView.setOutputMoney(transaction.money)
    }
    mBinding.tvMoneyHint.click {
      // While the hint is visible, tvMoney holds the empty amount, so the calculator opens with an
      // empty string.
      transaction.money = mBinding.tvMoney.text.toString()
      mBinding.calculatorView.visibility = View.VISIBLE
      mBinding.calculatorView.setOutputMoney(transaction.money)
    }
  }

  /**
   * Passes the map to the store's merge, unlike notifyCategoryMap, which uses updateCategoryMap.
   */
  private fun mergeCategoryMap(categoryMap: Map<String, Map<Int, List<Category>>>) {
    store.mergeCategoryMap(categoryMap)
  }

  // ========== 转账选择账户 ==========

  private fun showFromCapitalPicker() {
    // Choosing the account already set as the destination (same non-empty id) shows the
    // same-account toast and keeps the previous choice. Empty ids are not rejected here; doSave
    // rejects them.
    if (fromCapitalPicker?.isShowing == true) return
    fromCapitalPicker = CapitalPicker(
      mContext,
      mContext.checkIsDarkMode(theme),
      store.getSelectCapitalList(),
      transaction.fromCapital?.id,
      { fromCapitalPicker = null },
      { capital ->
        val toId = transaction.toCapital?.id ?: ""
        if (capital.id.isNotEmpty() && capital.id == toId) {
          SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), mContext.getString(R.string.auto_bookkeeping_toast_same_capital))
          return@CapitalPicker
        }
        transaction.fromCapital = capital
        updateTransferCapitalView()
      }
    )
  }

  /**
   * Mirrors the from picker: choosing the account already set as the source shows the same-account
   * toast and changes nothing.
   */
  private fun showToCapitalPicker() {
    if (toCapitalPicker?.isShowing == true) return
    toCapitalPicker = CapitalPicker(
      mContext,
      mContext.checkIsDarkMode(theme),
      store.getSelectCapitalList(),
      transaction.toCapital?.id,
      { toCapitalPicker = null },
      { capital ->
        val fromId = transaction.fromCapital?.id ?: ""
        if (capital.id.isNotEmpty() && capital.id == fromId) {
          SaveSuccessToastHelper.showErrorToast(mContext, mContext.checkIsDarkMode(theme), mContext.getString(R.string.auto_bookkeeping_toast_same_capital))
          return@CapitalPicker
        }
        transaction.toCapital = capital
        updateTransferCapitalView()
      }
    )
  }

  /** 转账页刷新统一入口 */
  private fun updateTransferCapitalView() {
    // The adapter redraws the transfer page and reads the current accounts and scheme again
    // through transferStateProvider.
    mPagerAdapter.notifyTransferChanged()
  }

}
