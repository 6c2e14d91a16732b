/*
 * Keeps one platform analyzer per platform package name and hands it out by package name, unless
 * that name is in a replaceable exclusion set. The map is built once when the manager is
 * constructed. The exclusion set can be swapped at any time, and getAnalyzer checks it before
 * looking in the map, so an excluded package yields null even when an analyzer exists for it.
 */
package com.pelvovel.remember.bookkeeping.auto.analyzer

import com.pelvovel.remember.bookkeeping.auto.analyzer.alipay.AliPayAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.douyin.DouYinAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.jingdong.JingDongAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.meituan.MeiTuanAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.meituan.MeiTuanTakeOutAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.pinduoduo.PinDuoDuoAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.shuzi.ShuZiAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.taobao.TaoBaoAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.unionpay.UnionPayAnalyzer
import com.pelvovel.remember.bookkeeping.auto.analyzer.wechat.WechatAnalyzer

class AnalyzerManager {
    // 所有支付平台
    private val analyzerMap: Map<String, PlatformAnalyzer> = buildMap {
        // List order matters: if two analyzers report the same package name, the later put
        // overwrites the earlier one in the map.
        buildList<PlatformAnalyzer> {
            add(WechatAnalyzer())

            add(UnionPayAnalyzer())
            add(AliPayAnalyzer())
            add(MeiTuanAnalyzer())
            add(MeiTuanTakeOutAnalyzer())
            add(ShuZiAnalyzer())
            add(DouYinAnalyzer())
            add(JingDongAnalyzer())
            add(PinDuoDuoAnalyzer())
            add(TaoBaoAnalyzer())

        }.forEach {
            put(it.platform.packageName, it)
        }
    }

    // 排除的自动同步平台包名
    private var excludePlatform = emptySet<String>()

    // 获取包名对应的解析类
    fun getAnalyzer(packageName: String): PlatformAnalyzer? {
        // 当前包名是需要排除的自动同步平台则直接返回null
        if (excludePlatform.contains(packageName)) return null
        // Returns null for any package with no registered analyzer.
        return analyzerMap[packageName]
    }

    /**
     * 全量更新
     */
    fun updateExcludingAutoPlatforms(excludeList: List<String>) {
        // Replaces the whole set rather than merging into it, so an empty list clears every
        // exclusion and duplicate names collapse.
        excludePlatform = excludeList.toSet()
    }
}
