/*
 * Reads and writes bookkeeping transactions in the user's SQLite database through the shared
 * open-helper provider. Two read methods answer existence and count questions on transaction_basic
 * and ignore soft-deleted rows. saveTransaction validates the book, category and capitals, inserts
 * one transaction_basic row and adjusts capital balances. All of this runs inside one database
 * transaction, so a failed check or write leaves nothing behind. Amounts are stored as whole
 * hundredths of the entered decimal string.
 */
package com.pelvovel.remember.bookkeeping.repository.impl

import android.content.ContentValues
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.TransactionType
import com.pelvovel.remember.bookkeeping.repository.count
import com.pelvovel.remember.bookkeeping.repository.exist
import com.pelvovel.remember.bookkeeping.repository.database.TransactionDao
import com.pelvovel.remember.bookkeeping.repository.getOne
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO
import java.math.BigDecimal
import java.util.Date
import java.util.UUID

class TransactionDaoImpl(private val openHelperProvider: UserSqliteOpenHelperProvider) : TransactionDao {

    /**
     * Both time bounds are inclusive under BETWEEN. Money is matched against the stored column,
     * which saveTransaction writes in hundredths, so callers must pass the same unit.
     */
    override suspend fun existTransactionByTimeAndMoney(startDate: Long, endDate: Long, money: Int): Boolean = openHelperProvider.withOpenHelper { helper ->
        helper.readableDatabase.rawQuery(
                "SELECT id FROM transaction_basic WHERE deleted=0 AND (time BETWEEN ? AND ?) AND money=? LIMIT 1",
                arrayOf(startDate.toString(), endDate.toString(), money.toString())
        ).exist()
    }

    /**
     * Counts non-deleted rows with record_way=1, which is the value saveTransaction writes for
     * every row it inserts.
     */
    override suspend fun getAutoRecordTransactionCount(): Int = openHelperProvider.withOpenHelper { helper ->
        helper.readableDatabase.rawQuery(
                "SELECT count(id) FROM transaction_basic WHERE deleted=0 AND record_way=1",
                null
        ).count()
    }


    override suspend fun saveTransaction(source: TransactionDTO): Unit = openHelperProvider.withOpenHelper { helper ->
        helper.writableDatabase.run {
            try {
                // Each check below throws on failure. The throw skips setTransactionSuccessful, so
                // endTransaction in finally rolls back anything already written.
                beginTransaction()
                //校验账本、分类合法性
                val bookId = rawQuery(
                        "SELECT id FROM book WHERE deleted=0 AND enable=1 AND id=? ",
                        arrayOf(source.book!!.id)
                ).getOne {
                    it.getString(it.getColumnIndexOrThrow("id"))
                } ?: ""

                // A missing, deleted or disabled book leaves bookId empty through the ?: fallback,
                // which aborts the save.
                if (bookId.isEmpty()) throw RuntimeException("账本不存在")

                // Transfers have no category, so the category check runs only for other template
                // types.
                if (source.transactionTemplateType == TransactionTemplateType.TRANSFER) {

                } else {
                    val category = rawQuery(
                            "SELECT id,type,book_id FROM category WHERE id=? AND deleted=0 ",
                            arrayOf(source.category!!.id)
                    ).getOne {
                        Category(it.getString(it.getColumnIndex("id")), it.getString(it.getColumnIndex("book_id")), type = it.getInt(it.getColumnIndex("type")))
                    }

                    if (category == null) throw RuntimeException("分类不存在")

                    // The category must belong to the validated book, and its type must equal
                    // source.categoryType.
                    if (category.bookId != bookId || category.type != source.categoryType) throw RuntimeException("请选择有效的分类")

                }

                //检验资产合法性
                if (source.transactionTemplateType == TransactionTemplateType.TRANSFER) {
                    // A transfer needs two distinct capitals that exist and are neither hidden nor
                    // deleted. The three id checks run before any query.
                    if (source.fromCapital.id.isEmpty()) {
                        throw RuntimeException("请选择转出账户")
                    }
                    if (source.toCapital.id.isEmpty()) {
                        throw RuntimeException("请选择转入账户")
                    }
                    if (source.fromCapital.id == source.toCapital.id) {
                        throw RuntimeException("转出账户和转入账户不能相同")
                    }
                    if (!rawQuery(
                                    "SELECT id FROM capital_basic WHERE hided=0 AND deleted=0 AND id=? ",
                                    arrayOf(source.fromCapital.id)
                            ).exist()
                    ) throw RuntimeException("转出账户不存在")
                    if (!rawQuery(
                                    "SELECT id FROM capital_basic WHERE hided=0 AND deleted=0 AND id=? ",
                                    arrayOf(source.toCapital.id)
                            ).exist()
                    ) throw RuntimeException("转入账户不存在")
                } else if (source.capital.id.isNotEmpty()) {
                    // For non-transfer entries a capital is optional. An empty id skips this check
                    // and, later, the balance update.
                    if (!rawQuery(
                                    "SELECT id FROM capital_basic WHERE hided=0 AND deleted=0 AND id=? ORDER BY capital_order ASC",
                                    arrayOf(source.capital.id)
                            ).exist()
                    ) throw RuntimeException("资产不存在")
                }

                // Converts the decimal string to hundredths, for example "12.34" becomes 1234.
                // BigDecimal.toInt drops any remaining fraction, so "12.345" gives 1234. A
                // non-numeric string throws and rolls back the save.
                var money = BigDecimal(source.money).multiply(BigDecimal(100)).toInt()
                val discount = if (source.discount.isNotEmpty()) {
                    BigDecimal(source.discount).multiply(BigDecimal(100)).toInt()
                } else 0

                val values = ContentValues()
                // The id is a random UUID with its dashes removed, which leaves 32 hex characters.
                values.put("id", UUID.randomUUID().toString().replace("-", ""))
                values.put("money", money)
                values.put("discount", discount)
                values.put("book_id", source.book!!.id)
                // Transfers store an empty category_id. Other types rely on the category already
                // checked above.
                values.put("category_id", if (source.transactionTemplateType == TransactionTemplateType.TRANSFER) "" else source.category!!.id)
                values.put("fee", 0)
                values.put("seq_id", -1)
                values.put("deleted", 0)
                values.put("created_at", Date().time)
                values.put("updated_at", Date().time)
                values.put("remark", source.remark)
                values.put("time", source.time)
                // Transfers set end_time to their own time, and all other rows store 0.
                values.put("end_time", if (source.transactionTemplateType == TransactionTemplateType.TRANSFER) source.time else 0L)
                values.put("record_way", 1)
                values.put("excluded", source.excluded.value)
                values.put("unique_no", source.uniqueNo)
                values.put("source", source.source.value)

                // An expense marked as reimbursement gets status 1 and type REIMBURSEMENT, and the
                // other handled types get status 2. Template types outside these three branches
                // get no type, status or capital columns.
                when (source.transactionTemplateType) {
                    TransactionTemplateType.EXPEND -> {
                        if (source.isReimbursement) {
                            values.put("transaction_status", 1)
                            values.put("type", TransactionType.REIMBURSEMENT)
                        } else {
                            values.put("transaction_status", 2)
                            values.put("type", TransactionType.EXPEND)
                        }
                        values.put("from_capital_id", source.capital.id)
                    }
                    TransactionTemplateType.INCOME -> {
                        values.put("transaction_status", 2)
                        values.put("type", TransactionType.INCOME)
                        values.put("to_capital_id", source.capital.id)
                    }
                    TransactionTemplateType.TRANSFER -> {
                        values.put("transaction_status", 2)
                        values.put("type", TransactionType.TRANSFER)
                        values.put("from_capital_id", source.fromCapital.id)
                        values.put("to_capital_id", source.toCapital.id)
                    }
                    else -> {}
                }
                // insertOrThrow reports failure by throwing, and a -1 result is also treated as
                // failure, so the transaction is rolled back.
                val id = insertOrThrow("transaction_basic", null, values)
                if (id == -1L) throw RuntimeException("账单插入失败，请重试")

                if (source.transactionTemplateType == TransactionTemplateType.TRANSFER) {
                    // A transfer moves the amount between accounts: the source balance drops by
                    // the stored amount and the destination rises by the same amount. For example,
                    // 1234 leaves one account and 1234 is added to the other.
                    compileStatement("UPDATE capital_basic SET balance=balance+? WHERE id=?").use { statement ->
                        statement.bindLong(1, (-money).toLong())
                        statement.bindString(2, source.fromCapital.id)
                        statement.executeUpdateDelete()
                    }
                    compileStatement("UPDATE capital_basic SET balance=balance+? WHERE id=?").use { statement ->
                        statement.bindLong(1, money.toLong())
                        statement.bindString(2, source.toCapital.id)
                        statement.executeUpdateDelete()
                    }
                } else if (source.capital.id.isNotEmpty()) {//更新资产余额
                    // The sign is applied only after the insert, so the stored money stays
                    // positive. An expense, including a reimbursement, lowers the balance, an
                    // income raises it, and other types add 0.
                    money = when (source.transactionTemplateType) {
                        TransactionTemplateType.EXPEND -> -money
                        TransactionTemplateType.INCOME -> money
                        else -> 0
                    }
                    compileStatement("UPDATE capital_basic SET balance=balance+? WHERE id=?").use { statement ->
                        statement.bindLong(1, money.toLong())
                        statement.bindString(2, source.capital.id)
                        statement.executeUpdateDelete()
                    }
                }

                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
            // Makes the run block, and so the withOpenHelper call, return Unit.
            Unit
        }
    }

}
