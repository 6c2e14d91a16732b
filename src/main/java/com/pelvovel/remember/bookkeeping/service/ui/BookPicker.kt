/*
 * A bottom dialog for choosing a book, which is built, themed and shown while the constructor
 * runs. init inflates the layout, styles it for dark or light mode, wires the list adapter and the
 * add-book row, fills the list through updateBookList, and only then shows the dialog. Afterwards
 * callers can refresh the rows with updateBookList and check isShowing. The adapter's selectId
 * marks the current book, and creating a book opens a second dialog that works through
 * onCreateBook's callback.
 */
package com.pelvovel.remember.bookkeeping.service.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvovel.remember.bookkeeping.R
import com.pelvovel.remember.bookkeeping.databinding.DialogAutoBookkeepingBookAddBinding
import com.pelvovel.remember.bookkeeping.databinding.DialogBookChoiceBinding
import com.pelvovel.remember.bookkeeping.databinding.ItemAutoBookkeepingBookChoiceBinding
import com.pelvovel.remember.bookkeeping.helper.AutoBookkeepingOverlayWindowHelper
import com.pelvovel.remember.bookkeeping.helper.SaveSuccessToastHelper
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Category

/**
 * 账本选择弹出窗口
 *
 * A tap on a book reports it and closes the picker. "Add book" asks for a name and hands it to
 * [onCreateBook]; once the book exists it is reported like a tapped one. Without [onCreateBook]
 * (panel V1) there is no "add book" row.
 */
class BookPicker(
    private val context: Context,
    private val isDarkMode: Boolean,
    bookList: List<Book>,
    currentSelectId: String?,
    onDismiss: DialogInterface.OnDismissListener,
    private val onCreateBook: ((name: String, monthBudget: String?, callback: (Book?, Map<Int, List<Category>>?, Exception?) -> Unit) -> Unit)?,
    private val onSelectCallback: (Book) -> Unit
) {

    /**
     * Builds a picker that can only choose existing books by passing null for onCreateBook.
     */
    constructor(
        context: Context,
        isDarkMode: Boolean,
        bookList: List<Book>,
        currentSelectId: String?,
        onDismiss: DialogInterface.OnDismissListener,
        onSelectCallback: (Book) -> Unit
    ) : this(context, isDarkMode, bookList, currentSelectId, onDismiss, null, onSelectCallback)

    private val mAdapter = Adapter()

    /**
     * Created empty here. init gives it its view, listeners and window style before showing it.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(context).create()

    init {
        val binding = DialogBookChoiceBinding.inflate(LayoutInflater.from(context))
        dialog.setOnDismissListener(onDismiss)
        dialog.setView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = it,
                dimAmount = 0.1f,
                animationStyle = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            )
        }
        // selectId is set before updateBookList runs, so that call can check whether the selected
        // book is still in the list.
        mAdapter.selectId = currentSelectId ?: ""
        // The position indexes the adapter's current list, so the book reported is the row as it
        // is now shown.
        mAdapter.setOnItemClickListener { _, _, position ->
            onSelectCallback(mAdapter.getItem(position))
            dialog.dismiss()
        }
        // The header color is resolved once here. Adapter.convert resolves the same color again
        // for each row.
        val textColor = context.resources.getColor(if (isDarkMode) R.color.dark_primary_text else R.color.light_primary_text)
        binding.llItem.setBackgroundResource(
            if (isDarkMode) R.drawable.shape_window_bookkeeping_menu_bg_dark else R.drawable.shape_window_bookkeeping_menu_bg_light
        )
        binding.tvTitle.setTextColor(textColor)
        binding.tvAddBook.setTextColor(textColor)
        binding.ivAddIcon.setImageResource(if (isDarkMode) R.drawable.ic_outline_add_dark_24 else R.drawable.ic_outline_add_light_24)
        binding.clAddBook.setOnClickListener { showAddBookDialog() }
        if (onCreateBook == null) binding.clAddBook.visibility = View.GONE
        binding.rvList.adapter = mAdapter
        binding.rvList.layoutManager = LinearLayoutManager(context)
        // Fills the rows before the first show. If the current book is not in the list, this also
        // clears selectId.
        updateBookList(bookList)
        // show is the last step, so the dialog appears already themed and filled.
        dialog.show()
    }

    val isShowing: Boolean get() {
        return dialog.isShowing
    }

    /**
     * Can be called while the picker is showing. For example, with selectId "b2" and a new list
     * holding b1 and b3, selectId is cleared and no row is highlighted.
     */
    fun updateBookList(bookList: List<Book>) {
        // A selection whose book is gone is cleared, as CapitalPicker does.
        if (bookList.none { it.id == mAdapter.selectId }) {
            mAdapter.selectId = ""
        }
        mAdapter.setList(bookList)
    }

    /**
     * Opens a second bottom dialog on top of the picker to name a new book. The picker stays open
     * underneath it.
     */
    private fun showAddBookDialog() {
        val addDialog = AlertDialog.Builder(context).create()
        val binding = DialogAutoBookkeepingBookAddBinding.inflate(LayoutInflater.from(context))
        addDialog.setView(binding.root)
        addDialog.setCanceledOnTouchOutside(true)
        addDialog.window?.let {
            AutoBookkeepingOverlayWindowHelper.applyBottomDialog(
                window = it,
                dimAmount = 0.1f,
                animationStyle = com.bigkoo.pickerview.R.style.picker_view_slide_anim
            )
        }
        binding.llContent.setBackgroundResource(
            if (isDarkMode) R.drawable.shape_window_bookkeeping_menu_bg_dark else R.drawable.shape_window_bookkeeping_menu_bg_light
        )
        binding.tvCancel.setOnClickListener { addDialog.dismiss() }
        binding.tvSave.setOnClickListener {
            // The name is trimmed, so a name of only spaces counts as empty: it shows an error
            // toast and onCreateBook is not called.
            val name = binding.etBookName.text.toString().trim()
            if (name.isEmpty()) {
                SaveSuccessToastHelper.showErrorToast(context, isDarkMode, context.getString(R.string.auto_bookkeeping_add_book_empty))
                return@setOnClickListener
            }
            // Save stays disabled while creation runs, so one name cannot be submitted twice. The
            // callback enables it again.
            binding.tvSave.isEnabled = false
            // monthBudget is passed as null. The category map and the exception in the callback
            // are not read here.
            onCreateBook?.invoke(name, null) { book, _, _ ->
                binding.tvSave.isEnabled = true
                // A failure has already been shown to the user; the name stays for another try.
                if (book != null) {
                    // Closing order: the add dialog first, then the new book is reported, then the
                    // picker closes, which fires onDismiss.
                    addDialog.dismiss()
                    onSelectCallback(book)
                    dialog.dismiss()
                }
            }
        }
        addDialog.show()
    }

    /**
     * An inner class, so the rows can read the picker's context and isDarkMode.
     */
    inner class Adapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_auto_bookkeeping_book_choice) {

        /**
         * Id of the highlighted book. A change is seen only by rows bound afterwards, for example
         * after setList.
         */
        var selectId = ""

        override fun convert(holder: BaseViewHolder, item: Book) {
            val binding = ItemAutoBookkeepingBookChoiceBinding.bind(holder.itemView)
            binding.tvName.text = item.name
            // isSelected drives the selector background set below, which is how the chosen row
            // stands out.
            binding.clItem.isSelected = item.id == selectId
            binding.tvName.setTextColor(
                context.resources.getColor(if (isDarkMode) R.color.dark_primary_text else R.color.light_primary_text)
            )
            binding.ivIcon.setImageResource(if (isDarkMode) R.drawable.ic_outline_book_dark_24 else R.drawable.ic_outline_book_light_24)
            binding.clItem.setBackgroundResource(if (isDarkMode) R.drawable.selector_capital_item_dark else R.drawable.selector_capital_item_light)
        }
    }
}
