/*
 * Matches a transaction's parsed text tokens against the user's books, categories and capital
 * accounts to choose a category and a capital for automatic bookkeeping. The instance holds the
 * token lists and cached lists, which callers refresh through the update and merge methods; each
 * lookup reads whatever was set last. matchCategoryCapital is the entry point. Off the main thread
 * it first runs extractCategory, which may prepend meal tokens to categoryTokens and then queries
 * the database. It then runs matchCapital, which combines a platform-bound capital from user
 * settings with extractCapital's token match, and passes both results to a callback.
 * categoryTokens is a shared mutable list, so a category extraction changes what later token
 * matching in findCategoryOrDefault sees.
 */
package com.pelvovel.remember.bookkeeping.service

import android.content.Context
import android.os.Build
import android.util.Log
import com.pelvovel.remember.bookkeeping.analysis.analysis.suspendResultCallback
import com.pelvovel.remember.bookkeeping.auto.constant.CapitalType
import com.pelvovel.remember.bookkeeping.auto.data.Platform
import com.pelvovel.remember.bookkeeping.auto.ktx.capitalKeyMatch
import com.pelvovel.remember.bookkeeping.ktx.extractBankInfo
import com.pelvovel.remember.bookkeeping.repository.TransactionSource
import com.pelvovel.remember.bookkeeping.repository.TransactionTemplateType
import com.pelvovel.remember.bookkeeping.repository.UserRepository
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import com.pelvovel.remember.bookkeeping.repository.livedata.UserSettingKey
import com.pelvovel.remember.bookkeeping.repository.livedata.getUserSettingStore
import com.pelvovel.remember.bookkeeping.repository.model.Book
import com.pelvovel.remember.bookkeeping.repository.model.Capital
import com.pelvovel.remember.bookkeeping.repository.model.Category
import com.pelvovel.remember.bookkeeping.utils.CategoryUtils
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * bookList, categoryMap and capitalList are only swapped for new objects by the methods below,
 * while categoryTokens is an ArrayList that extractCategory edits in place; defaultBook is the
 * only book extractCategory searches.
 */
class TransactionDataStore(
    var defaultBook: Book? = null,  //默认账本
    val categoryTokens: ArrayList<String>, //解析的分类消息
    val fromCapitalTokens: List<String>,//原资金账户消息  例如支付方式 招行信用卡 微信  现金
    val toCapitalTokens: List<String>,  //目标资金账户
    private var bookList: List<Book>,  //账本列表
    private var categoryMap: Map<String, Map<Int, List<Category>>>, //以账本 id 为key的分类列表 key:账本id,value:Map<Int(1收入,2支出),List<Category>> 分类列表
    private var capitalList: List<Capital>, //资产列表
) {

    fun updateBookList(bookList: List<Book>) {
        this.bookList = bookList
    }

    fun updateCapitalList(capitalList: List<Capital>) {
        this.capitalList = capitalList
    }

    fun updateCategoryMap(categoryMap: Map<String, Map<Int, List<Category>>>) {
        this.categoryMap = categoryMap
    }

    /**
     * An entry for a book id that is already present is replaced whole, not merged per type:
     * merging {b1:{2:[...]}} into {b1:{1:[...],2:[...]}} drops b1's income list. The copy leaves
     * the previous map object unchanged.
     */
    fun mergeCategoryMap(categoryMap: Map<String, Map<Int, List<Category>>>) {
        val map = this.categoryMap.toMutableMap()
        map.putAll(categoryMap)
        this.categoryMap = map
    }

    fun getSelectBookList(): List<Book> {
        return bookList
    }

    fun getSelectCapitalList(): List<Capital> {
        return capitalList
    }

    /**
     * Maps the template type to the category code, with EXPEND giving 2 and INCOME giving 1. Any
     * other type, an unknown book id or a missing type entry yields an empty list rather than
     * null.
     */
    fun getCategoryList(bookId: String, transactionTemplateType: TransactionTemplateType): List<Category> {
        val type = when (transactionTemplateType) {
            TransactionTemplateType.EXPEND -> 2
            TransactionTemplateType.INCOME -> 1
            else -> {
                return emptyList()
            }
        }
        val bookCategoryMap = categoryMap[bookId] ?: return emptyList()
        return bookCategoryMap[type] ?: emptyList()
    }

    /**
     * 按分类 id 查找分类 找不到时按分类消息匹配 仍找不到时使用账本中的第一个分类
     */
    fun findCategoryOrDefault(
        bookId: String?,
        transactionTemplateType: TransactionTemplateType,
        categoryId: String? = null
    ): Category? {
        // A null or empty book id, or a book without categories of this type, returns null, so the
        // index-0 fallback below only ever runs on a non-empty list.
        if (bookId.isNullOrEmpty()) return null
        val categoryList = getCategoryList(bookId, transactionTemplateType)
        if (categoryList.isEmpty()) {
            return null
        }
        var category: Category? = null
        // Matching by id is exact and takes priority over token matching; an id absent from the
        // list falls through to the token step without error.
        if (categoryId != null) {
            for (item in categoryList) {
                if (categoryId == item.id) {
                    category = item
                    break
                }
            }
        }
        if (category == null) {
            // The first category in the list that matches a token wins.
            categories@ for (item in categoryList) {
                for (token in categoryTokens) {
                    // Containment is checked in both directions, so token 饭 matches category 吃饭
                    // and token 吃饭啦 matches it too.
                    if (item.name.contains(token) || token.contains(item.name)) {
                        category = item
                        break@categories
                    }
                }
            }
        }
        if (category == null) {
            category = categoryList[0] // 获取集合中的第一个元素
        }
        // 使用默认分类
        return category
    }

    /**
     * Runs category and capital matching on Dispatchers.IO inside suspendResultCallback and hands
     * both results to categoryResult on success; nothing is returned directly, and a null
     * categoryResult discards the results.
     */
    fun matchCategoryCapital(
        context: Context,
        transactionTemplateType: TransactionTemplateType,
        source: TransactionSource,
        remark: String = "",
        dateTime: Long,
        categoryResult: ((Category?, Capital?) -> Unit)? = null,
        platform: Platform
    ) {
        // Every type other than INCOME, not only EXPEND, is looked up as expense code 2, unlike
        // getCategoryList, which returns nothing for other types.
        val categoryType = if (transactionTemplateType == TransactionTemplateType.INCOME) 1 else 2
        suspendResultCallback(context, {
            withContext(Dispatchers.IO) {
                val repository = context.getUserRepository()
                val extractCategory = extractCategory(
                    repository,
                    context,
                    transactionTemplateType,
                    remark,
                    dateTime,
                    platform,
                    categoryType
                )
                // Category extraction finishes before capital matching starts; the two run one
                // after the other, not in parallel.
                Pair(
                    extractCategory,
                    matchCapital(
                        context,
                        transactionTemplateType,
                        platform
                    )
                )
            }
        }, success = {
            categoryResult?.invoke(it.first, it.second)
        })
    }


    //优先使用从资产消息中提取的资产 没有时使用平台绑定的资产
    suspend fun matchCapital(
        context: Context,
        transactionTemplateType: TransactionTemplateType,
        platform: Platform
    ): Capital? {
        return withContext(Dispatchers.IO) {
            // Only WeChat and Alipay have a bound-capital setting; for other platforms no setting
            // is read and the bound capital is null.
            val autoBindCapitalId = if (platform == Platform.WECHAT) {
                UserSettingKey.AutoWechatCapitalIdKey
            } else if (platform == Platform.ALIPAY) {
                UserSettingKey.AutoAlipayCapitalIdKey
            } else {
                null
            }
            val boundCapitalId = if (autoBindCapitalId == null) {
                null
            } else {
                val userSettingStore = context.getUserSettingStore()
                val userSetting = userSettingStore.readUserSetting(true)
                userSetting.getValue(autoBindCapitalId)
            }
            // With an empty token list, findCapital can only match by id: with a null or empty id
            // every capital fails the token scan, so this yields an exact id hit or null.
            val findCapital = findCapital(boundCapitalId, emptyList())
            //绑定了资产时 提取时排除该平台的通用资金名称
            val token = if (findCapital != null) {
                when (platform) {
                    Platform.WECHAT -> "微信"
                    Platform.ALIPAY -> "支付宝"
                    else -> null
                }
            } else {
                null
            }
            // Only a token that trims to exactly 微信 or 支付宝 is dropped, so a token such as 微信零钱
            // still reaches extractCapital. Whatever extractCapital finds takes priority over the
            // bound capital, which is only the fallback.
            val extractCapital = extractCapital(transactionTemplateType, token)
            extractCapital ?: findCapital
        }
    }


    /**
     * With a non-empty id only an exact id match counts; otherwise the from-side tokens pick the
     * capital.
     */
    fun findFromCapital(capitalId: String?): Capital? {
        return findCapital(capitalId, fromCapitalTokens)
    }

    /**
     * Same lookup rules as findFromCapital, but scanning the target-side tokens.
     */
    fun findToCapital(capitalId: String?): Capital? {
        return findCapital(capitalId, toCapitalTokens)
    }

    /**
     * Capitals are tried in capitalList order, and for each one the tokens are tried in order. The
     * first capital with any matching token is returned, so list order, not token order, decides
     * between candidates. Capitals with a blank id or name are left out of the token scan but not
     * the id lookup, and a log line is written for every capital and token pair checked.
     */
    fun findCapital(capitalId: String?, capitalTokens: List<String>): Capital? {
        if (capitalId.isNullOrEmpty()) {
            return capitalList.filter {
                it.id.isNotBlank() && it.name.isNotBlank()
            }.firstNotNullOfOrNull { c ->
                //查看是否存在与 资产列表中匹配 的 资产
                capitalTokens.firstNotNullOfOrNull { token ->
                    if (token.isNotBlank() && (c.name.contains(token) || token.contains(c.name))) {
                        // apply returns c itself, which is non-null and so ends both
                        // firstNotNullOfOrNull scans.
                        c.apply {
                            Log.d("findCapital", "find capital: ${c}")
                        }
                    } else {
                        Log.d("NofindCapital", "find capital: ${c}")
                        null
                    }
                }
            }
        } else {
            return capitalList.find {
                capitalId == it.id
            }
        }
    }

    /**
     * Category names that trigger the finer meal split in extractCategory.
     */
    val mealCategories = setOf("吃饭", "早餐", "午餐", "下午茶", "晚餐", "夜宵", "宵夜")

    /**
     * 获取消费类型 在早上5点到10点 算早餐  在10点到13点30 算午餐 在13点30到17点 算下午茶 在17点到21点 算晚餐 在21点
     * 到 23点59 及 0点到5点 算 夜宵 其余的返回空列表
     */
    fun getMealCategory(timestamp: Long): ArrayList<String> {
        // java.time needs API 26 (O); on older devices no meal tokens are produced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The timestamp is read as epoch milliseconds in the device's default time zone. For
            // example, 12:15 local time falls in the 10:00 to 13:30 range and yields [午餐, 吃饭].
            val currentTime = Instant.ofEpochMilli(timestamp).atZone(ZoneId.systemDefault()).toLocalTime()
            val startTime = LocalTime.of(5, 0) // 定义时间范围的起始时间
            val endTime1 = LocalTime.of(10, 0) // 定义时间范围的结束时间
            val startTime2 = LocalTime.of(10, 0)
            val endTime2 = LocalTime.of(13, 30)
            val startTime3 = LocalTime.of(13, 30)
            val endTime3 = LocalTime.of(17, 0)
            val startTime4 = LocalTime.of(17, 0)
            val endTime4 = LocalTime.of(21, 0)
            val startTime5 = LocalTime.of(21, 0)
            val endTime5 = LocalTime.MAX
            val startTime6 = LocalTime.of(0, 0)
            val endTime6 = LocalTime.of(5, 0)
            return when {
                // Each range takes its start and leaves out its end, and the night range runs to
                // midnight, so every time from 5:00 on, and from 0:00 to 5:00, finds its meal.
                !currentTime.isBefore(startTime) && currentTime.isBefore(endTime1) -> {
                    // 在时间范围内
                    arrayListOf("早餐", "吃饭")
                }
                !currentTime.isBefore(startTime2) && currentTime.isBefore(endTime2) -> {
                    arrayListOf("午餐", "吃饭")
                }
                !currentTime.isBefore(startTime3) && currentTime.isBefore(endTime3) -> {
                    // 在时间范围内
                    arrayListOf("下午茶", "吃饭")
                }
                !currentTime.isBefore(startTime4) && currentTime.isBefore(endTime4) -> {
                    // 在时间范围内
                    arrayListOf("晚餐", "吃饭")
                }
                !currentTime.isBefore(startTime5) && currentTime.isBefore(endTime5) -> {
                    // 在时间范围内
                    arrayListOf("夜宵", "宵夜", "吃饭")
                }
                !currentTime.isBefore(startTime6) && currentTime.isBefore(endTime6) -> {
                    // 在时间范围内
                    arrayListOf("夜宵", "宵夜", "吃饭")
                }
                else -> arrayListOf<String>()
            }
        } else {
            return ArrayList()
        }
    }

    //根据备注名称 取出默认账本中对应的分类
    suspend fun extractCategory(
        userRepository: UserRepository,
        context: Context,
        transactionTemplateType: TransactionTemplateType,
        remark: String = "",
        dateTime: Long,
        platform: Platform,
        categoryType: Int
    ): Category? {
        var categoryName = ""

        // For these payment platforms the meal tokens for the transaction time are placed at the
        // front of categoryTokens, so they are consulted before the parsed tokens below and in
        // findCategoryOrDefault.
        if (platform == Platform.WECHAT || platform == Platform.ALIPAY||platform==Platform.MEI_TUAN||platform==Platform.MEI_TUAN_TAKE_OUT||platform==Platform.UNION_PAY||platform==Platform.E_CNY) {//如果是这些平台的账单的话 根据交易时间 增加对应的消费类型标识
            val mealCategory = getMealCategory(dateTime)
            if (mealCategory.size > 0) {
                for (i in 0 until mealCategory.size) {
                    // When any one meal token is missing, the whole meal list is inserted at index
                    // 0, not just the missing token. For example, at 08:00 with tokens [A], i=0
                    // finds 早餐 missing and gives [早餐, 吃饭, A]; at i=1 吃饭 is now present, so nothing
                    // more is added. The inserted tokens stay in the list for later calls.
                    if (!categoryTokens.contains(mealCategory[i])) {
                        categoryTokens.addAll(0, mealCategory)
                    }
                }
            }
        }
        val categoryMatchDao = userRepository.database.categoryMatchDao
        // A remark-to-category mapping stored in the database for this type takes precedence over
        // any keyword rule; a null result becomes empty so that the fallbacks run.
        categoryName = categoryMatchDao.getCategoryNameByRemark(remark, categoryType) ?: ""
        if (categoryName.isEmpty()) {
            // The remark itself is classified with the expense rules, whatever the transaction
            // type.
            categoryName = CategoryUtils.payCategorizeTransaction(remark)
        }
        if (categoryName.isEmpty()) {
            // Tokens are tried in order, meal tokens first when they were prepended. The first
            // token that classifies to a non-empty name wins, and the isEmpty check skips the rest
            // because forEach cannot break.
            categoryTokens.forEach {
                if (categoryName.isEmpty()) {
                    categoryName = when (transactionTemplateType) {
                        TransactionTemplateType.EXPEND -> {
                            CategoryUtils.payCategorizeTransaction(it)
                        }

                        else -> {
                            //默认为收入
                            CategoryUtils.incomeCategorizeTransaction(it)
                        }
                    }
                }
            }
        }
        if (categoryName.isNotEmpty() && mealCategories.contains(categoryName)) {//如果包含餐饮的话 在特殊处理下 细分一下餐饮消费类型
            var categoryNameTemp = ""
            // The first token for which the refinement returns a non-empty name replaces the
            // generic meal name; if none does, the earlier name is kept. Non-expense types run the
            // income classifier here instead.
            categoryTokens.forEach {
                if (categoryNameTemp.isEmpty()) {
                    categoryNameTemp = when (transactionTemplateType) {
                        TransactionTemplateType.EXPEND -> {
                            CategoryUtils.payEatTransaction(it)
                        }

                        else -> {
                            //默认为收入
                            CategoryUtils.incomeCategorizeTransaction(it)
                        }
                    }
                }
            }
            if (categoryNameTemp.isNotEmpty()) {
                categoryName = categoryNameTemp
            }
        }
        if (categoryName.isEmpty()) {
            // Because 其他 is the last-resort name, a lookup by name is always attempted when a
            // default book exists.
            categoryName = "其他"
        }

        // The local val lets the null checks below smart-cast, which the mutable property itself
        // would not allow.
        val defaultBook = defaultBook
        val categoryDao = userRepository.database.categoryDao
        var category: Category? = null
        if (defaultBook != null) {
            category = categoryDao.getCategoryByName(defaultBook.id, categoryName, categoryType)
        }
        // If the name does not exist in the default book for this type, the book's first category
        // of that type is used; with no default book the result is null.
        if (category == null && defaultBook != null) {
            category = categoryDao.getFirstCategory(defaultBook.id, categoryType)
        }
        return category
    }

    // 从资产消息中提取资产
    fun extractCapital(transactionTemplateType: TransactionTemplateType, deepCapitalStr: String?=null): Capital? {

        // Capitals with a blank id or name never match in either branch.
        val namedCapitals = capitalList.filter {
            it.id.isNotBlank() && it.name.isNotBlank()
        }

        // Income matches against the to-side tokens and every other type against the from-side
        // tokens. Both sides try card numbers first and then bank names, but only the expense side
        // has the capitalKeyMatch fallback.
        if (transactionTemplateType == TransactionTemplateType.INCOME) {
            // An empty token list returns null at once, before any matching.
            if (toCapitalTokens.isEmpty()) {
                return null
            }
            // Tokens equal to deepCapitalStr after trimming are dropped; when deepCapitalStr is
            // null, no token is dropped.
            val tokens = toCapitalTokens.filter { it.trim() != deepCapitalStr }
            var result: Capital? = null
            tokens.forEach { t ->
                val extractBankInfo = t.extractBankInfo()
                // The first part of the pair is compared with capital names below, and the second
                // part, which can be null, with card numbers.
                val cardHead = extractBankInfo.first
                val cardNumber = extractBankInfo.second
                if (result == null) {
                    // When several capitals' cardNo contain the number, the last one in
                    // capitalList wins, because forEach keeps overwriting result.
                    namedCapitals.forEach {
                        if (cardNumber != null && cardNumber.isNotEmpty()) {//如果有卡号的话 以卡号优先
                            if (it.cardNo.length > 0) {
                                if (it.cardNo.contains(cardNumber)) {
                                    result = it
                                }
                            }
                        }
                    }
                }
                // Once any token has produced a result, later tokens skip both steps, so the
                // earliest successful token decides.
                if (result == null) {
                    // Names are compared after dropping a leading 中国, except for 中国银行 itself:
                    // 中国建设银行 becomes 建设银行 and can match a head of 建设银行信用卡, while 中国银行 stays whole.
                    val nameMatched = namedCapitals.filter {
                        //除中国银行外 去掉资产名称的"中国"前缀后再比较
                        val name = if (it.name != "中国银行" && it.name.startsWith("中国")) it.name.substring(2) else it.name
                        cardHead.isNotBlank() && name.isNotBlank() && (cardHead.contains(name) || name.contains(cardHead))
                    }
                    nameMatched.forEach {
                        // A head that mentions 信用卡 only accepts credit-card capitals, and other
                        // heads only accept non-credit capitals; of the accepted capitals, the
                        // last in list order is kept.
                        if (cardHead.contains("信用卡")) {
                            if (it.type == CapitalType.creditCard) {//信用卡类型的资产
                                result = it
                            }
                        } else {
                            if (it.type != CapitalType.creditCard) {//非信用卡类型的资产
                                // 零钱通 and 零钱 are told apart by name: 零钱通 needs a capital whose
                                // name contains 零钱通, while 零钱 needs one without it. Without this,
                                // a 零钱 head would also match a 零钱通 capital, because 零钱通 contains
                                // 零钱.
                                if (cardHead == "零钱通" || cardHead == "零钱") {
                                    if (cardHead == "零钱通") {
                                        if (it.name.contains("零钱通")) {
                                            result = it
                                        }
                                    } else {
                                        if (cardHead == "零钱" && !it.name.contains("零钱通")) {
                                            result = it
                                        }
                                    }
                                } else {
                                    result = it
                                }
                            }
                        }
                    }
                }
            }
            return result
        } else {
            if (fromCapitalTokens.isEmpty()) {
                return null
            }
            val tokens = fromCapitalTokens.filter { it.trim() != deepCapitalStr }
            var result: Capital? = null
            tokens.forEach { t ->
                val extractBankInfo = t.extractBankInfo()
                val cardHead = extractBankInfo.first
                val cardNumber = extractBankInfo.second
                if (result==null) {
                    namedCapitals.forEach {
                        if (cardNumber != null && cardNumber.isNotEmpty()) {//如果有卡号的话 以卡号优先
                            if (it.cardNo.length > 0) {
                                if (it.cardNo.contains(cardNumber)) {
                                    result = it
                                }
                            }
                        }
                    }
                }

                // Unlike the income branch, a hit from the card-number step, or from the previous
                // token's name step, returns right away instead of finishing the loop.
                if (result != null) {
                    return result
                }
                val nameMatched = namedCapitals.filter {
                    //除中国银行外 去掉资产名称的"中国"前缀后再比较
                    val name = if (it.name != "中国银行" && it.name.startsWith("中国")) it.name.substring(2) else it.name
                    cardHead.isNotBlank() && name.isNotBlank() && (cardHead.contains(name) || name.contains(cardHead))
                }
                nameMatched.forEach { capital ->
                    if (cardHead.contains("信用卡")) {
                        if (capital.type == CapitalType.creditCard) {//信用卡类型的资产
                            result = capital
                        }
                    } else {
                        if (capital.type != CapitalType.creditCard) {//非信用卡类型的资产
                            if (cardHead == "零钱通" || cardHead == "零钱") {
                                if (cardHead == "零钱通") {
                                    if (capital.name.contains("零钱通")) {
                                        result = capital
                                    }
                                } else {
                                    if (cardHead == "零钱" && !capital.name.contains("零钱通")) {
                                        result = capital
                                    }
                                }
                            } else {
                                result = capital
                            }
                        }
                    }
                }
                // Used only on the expense side, when neither card number nor name matched.
                // capitalKeyMatch turns the head into a capital keyword, and the same name
                // comparison and credit-card rule are applied, without the 零钱 distinction.
                if (result == null) {

                    val capitalToken = cardHead.capitalKeyMatch()
                    namedCapitals.filter {
                        val name = if (it.name != "中国银行" && it.name.startsWith("中国")) it.name.substring(2) else it.name
                        capitalToken.isNotBlank() && name.isNotBlank() && (capitalToken.contains(name) || name.contains(capitalToken))
                    }.forEach { capital ->
                        if (capitalToken.contains("信用卡")) {
                            if (capital.type == CapitalType.creditCard) {//信用卡类型的资产
                                result = capital
                            }
                        } else {
                            if (capital.type != CapitalType.creditCard) {//非信用卡类型的资产
                                result = capital
                            }
                        }
                    }
                }
            }
            // Null when no token matched in any of the three steps.
            return result
        }
    }
}
