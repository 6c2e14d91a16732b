/*
 * Holds the current book selection, categories grouped by book and type, and the capital list as
 * LiveData, reloading them from the user repository on an IO coroutine. Callers send bit flags
 * through post(), and one consumer loop ORs them together and reloads the marked parts in a single
 * update() call. lock() and unlock() go through the same queue to hold back partial reloads, and
 * FLAG_ALL is queued at start so everything loads once after construction.
 */
package com.pelvovel.remember.bookkeeping.service

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

class TransactionPropertyCache(private val context: Context) {

    companion object {
        /**
         * Each part is one bit, so flags combine with or; FLAG_ALL is all three bits set.
         */
        const val FLAG_BOOK = 1
        const val FLAG_CATEGORY = 1 shl 1
        const val FLAG_CAPITAL = 1 shl 2
        const val FLAG_ALL = 0b111
        /**
         * Negative command codes stay apart from the positive flag bits that the loop's else
         * branch ORs in.
         */
        private const val CMD_UNLOCK = -1
        private const val CMD_LOCK = -2
    }

    /**
     * First is the selected book, or null when there are no books; second is the full book list.
     */
    val book = MutableLiveData<Pair<Book?, List<Book>>>(Pair(null, emptyList()))
    /**
     * Keyed by the category's bookId, then by its type.
     */
    val categoryMap = MutableLiveData<Map<String, Map<Int, List<Category>>>>(emptyMap())
    val capitalList = MutableLiveData<List<Capital>>(emptyList())

    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * An Int.MAX_VALUE capacity makes the buffer unbounded, so trySend always succeeds at once and
     * commands enter the channel in call order.
     */
    private val channel = Channel<Int>(capacity = Int.MAX_VALUE)

    init {
        scope.launch {
            channel.send(FLAG_ALL)
            withContext(Dispatchers.IO) {
                // Starts locked: pending flags are only applied once unlocked and the
                // queue is drained, or immediately when every flag is pending.
                var locking = true
                var flag = 0
                for (changedFlag in channel) {
                    when (changedFlag) {
                        CMD_LOCK -> locking = true
                        CMD_UNLOCK -> locking = false
                        else -> flag = flag or changedFlag
                    }
                    // Example: while locked, post(FLAG_BOOK) and post(FLAG_CATEGORY) leave flag at
                    // 3 with no reload; a later unlock with an empty queue calls update(3) once. A
                    // full FLAG_ALL reloads at once even while locked.
                    if (flag == FLAG_ALL || (channel.isEmpty && !locking && flag != 0)) {
                        update(flag)
                        flag = 0
                    }
                }
            }
        }
    }

    fun unlock() {
        channel.trySend(CMD_UNLOCK)
    }

    fun lock() {
        channel.trySend(CMD_LOCK)
    }

    fun post(flags: Int) {
        channel.trySend(flags)
    }

    private fun update(flag: Int) {
        suspendResultCallback(context, {
            withContext(Dispatchers.IO) {
                val repository = context.getUserRepository()
                val db = repository.database
                if (flag and FLAG_BOOK == FLAG_BOOK) {
                    // The book whose id matches the saved setting is chosen, falling back to the
                    // first book.
                    val bookId = repository.userSettings().bookId
                    val books = db.bookDao.getBookList()
                    // postValue is used because this runs off the main thread.
                    book.postValue(Pair(books.firstOrNull { it.id == bookId }
                        ?: if (books.isNotEmpty()) books[0] else null, books))
                }
                if (flag and FLAG_CATEGORY == FLAG_CATEGORY) {
                    categoryMap.postValue(
                        db.categoryDao.getAllCategoryList().groupBy { it.bookId }
                            .let { byBook ->
                                byBook.mapValues { kv ->
                                    kv.value.groupBy { it.type }
                                }
                            })
                }
                if (flag and FLAG_CAPITAL == FLAG_CAPITAL) {
                    capitalList.postValue(db.capitalDao.getCapitalList())
                }
            }
        }, success = {

        })
    }

}
