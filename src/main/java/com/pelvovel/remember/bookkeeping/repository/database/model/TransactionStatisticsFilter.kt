/*
 * Holds the options for one transaction statistics query and turns them into a single grouped SUM
 * over transaction_basic. buildStatement fills separate select, join, where and group-by lists,
 * then joins them into a DBStatement. With capitalId set it sums raw money per from/to account
 * pair and filters on account direction; without it, it subtracts each row's summed child money
 * and filters on bit 2 of excluded. All fields are read-only vals, so building again gives the
 * same statement.
 */
package com.pelvovel.remember.bookkeeping.repository.database.model

class TransactionStatisticsFilter(
    /**
     * 根据流水的状态进行分组
     */
    val groupByStatus: Boolean? = null,
    /**
     * 以分类ID过滤
     */
    val categoryId: String? = null,
    /**
     * 以账本ID过滤
     */
    val bookId: String? = null,
    /**
     * 起始日期
     */
    val startTime: Long? = null,
    /**
     * 结束日期
     */
    val endTime: Long? = null,
    /**
     * 以资金账户ID过滤
     */
    val capitalId: String? = null,
    /**
     * 是否包含子分类，主要用于分类ID查询使用
     */
    val includeChildCategory: Boolean? = null,
    /**
     * 按时间分组的strftime格式
     */
    val timeGroup: String? = null,
    /**
     * 是否包含收入
     */
    val includeIncome: Boolean = true,
    /**
     * 是否包含支出
     */
    val includePay: Boolean = true,
    /**
     * 是否包含总数统计
     */
    val includeTotalCount: Boolean? = null,
    /**
     * 包含的流水类型
     */
    val includedTypeList: List<Int>? = null,
    /**
     * 为false时负数金额按0统计
     */
    val overflowMoney: Boolean? = null,
    /**
     * 按预算排除标记过滤，true包含，false 不包含，null 不进行过滤
     */
    val includeBudget: Boolean? = null,
    /**
     * 按收支统计排除标记过滤，默认为true
     */
    val includePayIncomeStatistics: Boolean = true,
) {

    /**
     * Placeholder order matters: each parameter is appended right after the where fragment holding
     * its ?, and the fragments are added in the order capital, time, book, category, so the list
     * lines up with the final SQL; type values and timeGroup are inlined rather than bound.
     */
    fun buildStatement(): DBStatement {
        //分组
            // type is always a group key, so every result has at least one row per type.
            val groupByClause: MutableList<String> = mutableListOf("transaction_basic.type")
            //查询内容
            val selectClause: MutableList<String> = mutableListOf(
                "transaction_basic.type as type",
                "SUM(transaction_basic.fee) as fee",
                "SUM(transaction_basic.money) as original_money"
            )
            //包含查询参数
            val parameters = mutableListOf<Any>()
            // Soft-deleted rows are dropped first; every other condition is ANDed after this one,
            // so the WHERE is never empty.
            val whereClause: MutableList<String> = mutableListOf("transaction_basic.deleted=0")
            //联表语句
            val joinClause: MutableList<String> = mutableListOf()
            if (includeTotalCount == true) {
                selectClause.add("COUNT(transaction_basic.id) as total_count")
            }
            if (timeGroup != null) {
                // timeGroup is pasted into the SQL as the strftime format, and time is divided by
                // 1000 for unixepoch, so it is read as milliseconds; a format such as '%Y-%m'
                // would bucket rows by local calendar month.
                selectClause.add("strftime('${timeGroup}',transaction_basic.time / 1000, 'unixepoch','localtime') AS transaction_time_group")
                groupByClause.add("transaction_time_group")
            }
            if (groupByStatus == true) {
                selectClause.add("transaction_basic.transaction_status as transaction_status")
                groupByClause.add("transaction_basic.transaction_status")
            }
            // Account mode: money is the plain sum with no child subtraction and no bit-2 filter,
            // and rows split by from/to pair so callers can tell outgoing from incoming money for
            // capitalId.
            if (capitalId != null) {
                //按资金账户统计
                selectClause.add("transaction_basic.from_capital_id as from_capital_id")
                selectClause.add("transaction_basic.to_capital_id as to_capital_id")
                selectClause.add("SUM(transaction_basic.money) as money")
                groupByClause.add("transaction_basic.from_capital_id")
                groupByClause.add("transaction_basic.to_capital_id")
            } else {
                //不包括父流水下面的子流水的金额
                selectClause.add("SUM(child_total_money) as child_money")
                // Only an explicit false clamps; null falls to the unclamped branch. Example: a
                // parent with money 100 whose children sum to 150 adds 0 here, but -50 in the
                // other branch.
                if (overflowMoney == false) {
                    //不统计溢出金额
                    selectClause.add("SUM(CASE WHEN transaction_basic.money - IFNULL(child_total_money, 0) < 0 THEN 0 ELSE transaction_basic.money - IFNULL(child_total_money, 0) END) as money")
                } else {
                    // ifnull(...,'0') makes a parent without children contribute its full money.
                    selectClause.add("SUM(transaction_basic.money - ifnull(child_total_money,'0')) as money")
                }
                //按收支统计排除标记过滤
                if (includePayIncomeStatistics) {
                    // Bit value 2 of excluded: true keeps rows with it clear, false selects only
                    // rows with it set; e.g. excluded=3 passes only the false branch, since 3&2=2.
                    whereClause.add("transaction_basic.excluded & 2 =0")
                } else {
                    whereClause.add("transaction_basic.excluded & 2 =2")
                }
                // The derived table sums money per non-empty parent_id; the LEFT JOIN keeps rows
                // with no children, whose child_total_money is then NULL.
                joinClause.add("LEFT JOIN (SELECT parent_id, ifnull(SUM(money),'0') as child_total_money  FROM transaction_basic  WHERE parent_id != ''  GROUP BY parent_id) child_transaction ON transaction_basic.id = child_transaction.parent_id")
            }

            // Bit value 1 of excluded: null skips this filter, true keeps rows with it clear,
            // false only rows with it set; e.g. excluded=2 passes with true, since 2&1=0.
            if (includeBudget != null) {
                if (includeBudget) {
                    whereClause.add("transaction_basic.excluded & 1 =0")
                } else {
                    whereClause.add("transaction_basic.excluded & 1 =1")
                }
            }
            if (capitalId != null) {
                //包括收支
                val metaWhereClause = mutableListOf<String>()
                // Traced cases: pay and income give "(from=? AND type!=10) OR to=?" with capitalId
                // bound twice; pay only gives the from term; income only gives to=?; both false
                // gives a bare from=? with no type exclusion.
                if (includePay) {
                    //转账流水不计入支出
                    metaWhereClause.add("(transaction_basic.from_capital_id=? AND (transaction_basic.type!=10))")
                } else if (!includeIncome) {
                    metaWhereClause.add("transaction_basic.from_capital_id=?")
                }
                // Added right after the from term, if any, so its value binds to the first ?.
                if (metaWhereClause.isNotEmpty()) parameters.add(capitalId)
                if (includeIncome) {
                     metaWhereClause.add("transaction_basic.to_capital_id=?")
                    parameters.add(capitalId)
                }
                // Two terms are wrapped in parentheses so their OR does not mix with the
                // AND-joined fragments.
                if (metaWhereClause.size > 1) {
                    whereClause.add("(${metaWhereClause.joinToString(" OR ")})")
                } else if (metaWhereClause.size == 1) {
                    whereClause.add(metaWhereClause[0])
                }

                // In account mode the type list is ANDed on top of the direction filter; e.g.
                // [3,5] yields (transaction_basic.type=3 OR transaction_basic.type=5).
                if (includedTypeList != null) {
                    //流水类型过滤
                    whereClause.add("(${includedTypeList.joinToString(" OR ") { "transaction_basic.type=${it}" }})")
                }
            } else if (includedTypeList != null) {
                //流水类型过滤
                whereClause.add("(${includedTypeList.joinToString(" OR ") { "transaction_basic.type=${it}" }})")
            } else if (includePay || includeIncome) {
                //不包含资金账户限制的情况下包含指定类型，指定包含的流水类型
                val metaWhereClause = mutableListOf<String>()
                // Reached only without capitalId and without includedTypeList, so an explicit type
                // list overrides includePay and includeIncome; with both false no type filter is
                // added.
                if (includePay) {
                    //支出类流水
                    metaWhereClause.add("(transaction_basic.type==8 OR transaction_basic.type==3 OR transaction_basic.type==5 OR transaction_basic.type==7)")
                }
                if (includeIncome) {
                    //收入类流水
                    metaWhereClause.add("(transaction_basic.type==9 OR transaction_basic.type==4 OR transaction_basic.type==6)")
                }
                if (metaWhereClause.size > 1) {
                    whereClause.add("(${metaWhereClause.joinToString(" OR ")})")
                } else if (metaWhereClause.size == 1) {
                    whereClause.add(metaWhereClause[0])
                }
            }
            // BETWEEN includes both ends; a single bound gives an open range, and the bound values
            // use the same unit as transaction_basic.time.
            if (startTime != null && endTime != null) {
                whereClause.add("(transaction_basic.time BETWEEN ? AND ?)")
                parameters.add(startTime)
                parameters.add(endTime)
            } else if (startTime != null) {
                whereClause.add("transaction_basic.time>= ?")
                parameters.add(startTime)
            } else if (endTime != null) {
                whereClause.add("transaction_basic.time<= ?")
                parameters.add(endTime)
            }

            // An empty bookId is treated like null, so no book filter is added.
            if (bookId != null && bookId.isNotEmpty()) {
                whereClause.add("transaction_basic.book_id=?")
                parameters.add(bookId)
            }
            if (categoryId != null && categoryId.isNotEmpty()) {
                // The category join also matches rows whose category's parent_id equals
                // categoryId, so categoryId is bound twice; null or false matches only the exact
                // id.
                if (includeChildCategory == true) {
                    joinClause.add("LEFT JOIN category ON category.id=transaction_basic.category_id ")
                    whereClause.add("(transaction_basic.category_id=? OR category.parent_id=?)")
                    parameters.add(categoryId)
                    parameters.add(categoryId)
                } else {
                    whereClause.add("transaction_basic.category_id=?")
                    parameters.add(categoryId)
                }
            }
            // Fragments are joined in clause order: select items by comma, joins by space,
            // conditions by AND, group keys by comma.
            val sql = StringBuilder("SELECT ")
                .append(selectClause.joinToString(","))
                .append(" FROM transaction_basic")
                .run {
                    // Both branches return the builder, so the chain continues whether or not
                    // joins exist.
                    if (joinClause.isNotEmpty()) {
                        append(" ").append(joinClause.joinToString(" "))
                    } else {
                        this
                    }
                }
                .append(" WHERE ")
                .append(whereClause.joinToString(" AND "))
                .append(" GROUP BY ")
                .append(groupByClause.joinToString(","))
            // Prints the built SQL to standard output on every call.
            println(sql)
            return DBStatement(sql.toString(),parameters)
        }
}
