/*
 * Turns text tokens into candidate category names for a transaction. On the IO dispatcher it first
 * collects the category names the category-match DAO stores for each token as a remark. It then
 * appends the raw tokens, then one keyword-matched default category per token with duplicates
 * removed. Stored matches therefore always come before the raw tokens and the fallback categories.
 */
package com.pelvovel.remember.bookkeeping.service.token

import android.content.Context
import com.pelvovel.remember.bookkeeping.repository.getUserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryTokenParser(private val context: Context) {
    /**
     * Keyword table for the fallback match, mapping each category to the substrings that mark it.
     * mapOf keeps insertion order and the first hit wins, so a keyword listed twice resolves to
     * the earlier category: 体育 gives 运动 rather than 健身, 零售 gives 零食 rather than 购物, and 转账 gives
     * 人情 rather than 收益.
     */
    private val defaultCategories = mapOf(
        "吃饭" to listOf(
            "吃饭",
            "进餐",
            "就餐",
            "用餐",
            "用饭",
            "用膳",
            "饮食",
            "饿了么",
            "餐饮",
            "美团",
            "快餐",
            "厨房"
        ),
        "零食" to listOf("零食", "点心", "小吃", "零食品", "休闲食品", "小食", "臭豆腐", "餐点", "零售"),
        "水果" to listOf("水果", "西瓜", "果品", "生果", "鲜果", "果物"),
        "饮料" to listOf("饮料", "饮品", "饮物", "液体", "饮品类", "饮水", "饮料品"),
        "房租" to listOf("房租", "租金", "租赁", "住房", "租用", "租费", "押金"),
        "交通" to listOf(
            "交通",
            "停车",
            "出行",
            "地铁",
            "滴滴",
            "号线",
            "交通费",
            "通行费",
            "顺风车",
            "公交",
            "乘车",
            "哈啰",
            "花小猪",
            "货拉拉"
        ),
        "娱乐" to listOf("娱乐", "娱活", "娱项", "玩乐", "娱活动", "游戏", "娱休"),
        "运动" to listOf("运动", "体育", "运动会", "体活", "锻炼", "体育运动"),
        "健身" to listOf("健身", "锻体", "体育", "身活", "锻练", "体健", "身体锻"),
        "购物" to listOf(
            "购物",
            "超市",
            "生活",
            "订单",
            "先用后付",
            "购买",
            "便利",
            "商品",
            "万达",
            "零售",
            "收银",
            "服饰",
            "电商",
            "食品"
        ),
        "数码产品" to listOf("数码产品", "数码", "物品", "产品", "电子器"),
        "工作学习" to listOf("学费", "工学", "学业", "职业", "工作", "学习"),
        "人情" to listOf("人情", "人情味", "人际", "人情感", "人际关", "交际", "转账"),
        "投资理财" to listOf("投资理财", "理财", "投资项", "财投", "资理", "理财投", "财产投"),
        "日常" to listOf("平常", "常日", "充电宝", "彩票", "充值", "运费"),

        "汽车" to listOf("充电桩", "轿车", "车辆", "机动车", "加油", "加油站", "中石化"),
        "育儿" to listOf("子女", "儿童", "育幼", "儿育", "子育", "儿子"),

        "医疗" to listOf("卫生", "医药", "门诊", "医院", "医治", "急症", "药店"),
        "捐赠" to listOf("赠品", "慈善", "捐助", "捐款", "捐物", "赠予"),
        "收益" to listOf(
            "收益",
            "转账",
        ),
        "工资" to listOf(
            "工资",
        ),
        "奖金" to listOf(
            "奖金",
        ),
        "零花钱" to listOf(
            "零花钱",
        ),
        "其他" to listOf(
            "其他",
        )
    )

    suspend fun parseTokens(source: List<String>): ArrayList<String> {
        return withContext(Dispatchers.IO) {
            val repository = context.getUserRepository()
            val outputSource = arrayListOf<String>()
            source.forEach {
                // A null DAO result counts as no match, and duplicate names across tokens are
                // kept.
                outputSource.addAll(repository.database.categoryMatchDao.getCategoryNameByRemark(it) ?: emptyList())
            }
            // The hash set collapses repeated fallback categories, so two unmatched tokens add
            // only one 其他 entry, but the set's order need not follow the token order.
            val matchedCategories = source.map { matchOtherCategories(it) }.toHashSet()
            outputSource.addAll(source)
            outputSource.addAll(matchedCategories)
            return@withContext outputSource
        }
    }

    // 文本中含有某分类的关键字（忽略大小写）时返回该分类，否则归为“其他”
    private fun matchOtherCategories(source: String): String {
        // Categories are scanned in insertion order and keywords in list order, returning on the
        // first case-insensitive substring hit; for example 超市零售 returns 零食 through 零售 before 购物
        // and its keyword 超市 are ever checked.
        defaultCategories.forEach { (category, keywords) ->
            if (keywords.isNotEmpty()) {
                keywords.forEach { keyword ->
                    if (source.contains(keyword, ignoreCase = true)) {
                        return category
                    }
                }
            }

        }
        return "其他"
    }

}
