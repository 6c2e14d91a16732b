/*
 * Maps a free-text transaction remark to a category name by substring matching against keyword
 * tables: one for payments, one for meal times and one for income. Each lookup function walks its
 * table in declaration order (mapOf keeps insertion order), and within a category walks its
 * keywords in order. It returns the first category whose keyword appears anywhere in the remark,
 * ignoring case. If nothing matches it returns an empty string.
 */
package com.pelvovel.remember.bookkeeping.utils

object CategoryUtils {

    /**
     * Entry order decides ties because the first hit wins. "零售" is listed under both 零食 and 购物, so
     * it yields "零食". "体育" is under 运动 and 健身, so it yields "运动". A remark such as "美团早餐" yields
     * "早餐" rather than "吃饭", because 早餐 is checked first.
     */
    val payCategorys: Map<String, List<String>> = mapOf(
        "早餐" to listOf("早餐"),
        "午餐" to listOf("午餐"),
        "晚餐" to listOf("晚餐"),
        "夜宵" to listOf("夜宵"),
        "下午茶" to listOf("下午茶"),
        "吃饭" to listOf("吃饭", "进餐", "就餐", "用餐", "用饭", "用膳", "饮食", "饿了么", "餐饮", "美团", "快餐","厨房", "餐厅"),
        "零食" to listOf("零食", "点心", "小吃", "零食品", "休闲食品", "小食", "臭豆腐", "餐点", "零售"),
        "水果" to listOf("水果", "西瓜", "果品", "生果", "鲜果", "果物"),
        "饮料" to listOf(
            "饮料", "饮品", "饮物", "蜜雪冰城", "咖啡", "奶茶", "luckin coffee", "古茗", "喜茶", "贡茶", "沪上阿姨",
            "茶百道", "KOI", "CoCo", "1点点", "快乐番薯", "奈雪的茶"
        ),
        "房租" to listOf("房租", "租金", "租赁", "住房", "租用", "租费", "押金"),
        "交通" to listOf("交通", "停车", "出行", "地铁", "滴滴", "号线", "交通费", "通行费", "顺风车", "公交", "乘车", "哈啰", "花小猪", "货拉拉", "铁路"),
        "娱乐" to listOf("娱乐", "娱活", "娱项", "玩乐", "娱活动", "游戏","娱休"),
        "运动" to listOf("运动", "体育", "运动会", "体活", "锻炼", "体育运动"),
        "健身" to listOf("健身", "锻体", "体育", "身活", "锻练", "体健", "身体锻"),
        "购物" to listOf(
            "购物", "超市", "生活", "订单", "先用后付", "购买", "便利", "商品", "万达", "零售", "收银", "服饰", "电商","食品","商场"),
        "数码产品" to listOf("数码产品", "数码", "物品", "产品", "电子器"),
        "工作学习" to listOf("学费", "工学", "学业", "职业", "工作", "学习"),
        "人情" to listOf("人情", "人情味", "人际", "人情感", "人际关", "交际", "转账"),
        "投资理财" to listOf("投资理财", "理财", "投资项", "财投", "资理", "理财投", "财产投"),
        "日常" to listOf("平常", "常日", "充电宝", "彩票", "充值", "运费", "供电", "水费", "电费", "燃气费","话费","网费", "物业费", "邮费"),
        "汽车" to listOf("充电桩", "轿车", "车辆", "机动车", "加油", "加油站", "中石化", "中石油"),
        "育儿" to listOf("子女", "儿童", "育幼", "儿育", "子育", "儿子"),
        "医疗" to listOf("卫生", "医药", "门诊", "医院", "医治", "急症", "药店"),
        "捐赠" to listOf("赠品", "慈善", "捐助", "捐款", "捐物", "赠予")
    )

    /**
     * Only the five meal-time keys, so a food remark such as "美团外卖" gets "" from payEatTransaction
     * even though payCategorys would call it "吃饭".
     */
    val eatCategorys: Map<String, List<String>> = mapOf(
        "早餐" to listOf("早餐"),
        "午餐" to listOf("午餐"),
        "晚餐" to listOf("晚餐"),
        "夜宵" to listOf("夜宵"),
        "下午茶" to listOf("下午茶"),
    )

    /**
     * "转账" maps to 收益 here but to 人情 in payCategorys; which one applies depends only on which
     * function the caller picks.
     */
    val incomeCategorys: Map<String, List<String>> = mapOf(
        "收益" to listOf("收益", "转账"),
        "工资" to listOf("工资"),
        "奖金" to listOf("奖金"),
        "零花钱" to listOf("零花钱"),
        "房租" to listOf("房租"),
        "其他" to listOf("其他"),
    )

    fun payCategorizeTransaction(remark: String): String {
        // forEach is inline, so the return inside the lambda exits payCategorizeTransaction
        // itself, not just the current iteration.
        payCategorys.forEach { (category, keywords) ->
            keywords.forEach { keyword ->
                if (remark.contains(keyword, ignoreCase = true)) {
                    return category
                }
            }
        }
        // The empty string is the only "no match" signal, so callers must check for it.
        return ""
    }

    fun payEatTransaction(remark: String): String {
        eatCategorys.forEach { (category, keywords) ->
            keywords.forEach { keyword ->
                if (remark.contains(keyword, ignoreCase = true)) {
                    return category
                }
            }
        }
        return ""
    }

    fun incomeCategorizeTransaction(remark: String): String {
        incomeCategorys.forEach { (category, keywords) ->
            keywords.forEach { keyword ->
                if (remark.contains(keyword, ignoreCase = true)) {
                    return category
                }
            }
        }
        return ""
    }

}
