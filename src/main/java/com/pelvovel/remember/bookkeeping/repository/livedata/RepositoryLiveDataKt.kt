@file:JvmName("RepositoryLiveDataKt")

package com.pelvovel.remember.bookkeeping.repository.livedata

import android.content.Context
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

/**
 * 所有继承RepositoryLiveData的实例集合map
 */
private val objectMap = ConcurrentHashMap<KClass<out RepositoryLiveData<out Any?>>, RepositoryLiveData<out Any?>>()

/**
 * 所有继承RepositoryLiveData的构造集合map
 */
private val factoryMap: MutableMap<KClass<out RepositoryLiveData<out Any?>>, (Context) -> RepositoryLiveData<out Any?>> =
    mutableMapOf(
        NotificationStatisticsLiveData::class to { context -> NotificationStatisticsLiveData(context) }
    )

/**
 * Guards objectMap for both refreshing and lazy creation.
 */
private val lock = ReentrantLock()

/**
 * 执行所有RepositoryLiveData数据刷新
 */
fun notifyRepositoryLiveDataChanged(options: Set<PlatformDataChangeType>? = null) {
    // Only instances already created are refreshed; classes never requested are skipped.
    lock.withLock {
        objectMap.values.forEach {
            it.notifyDataChanged(options)
        }
    }
}


/**
 *获取 RepositoryLiveData 实例对象
 */
@Suppress("UNCHECKED_CAST")
fun <T : RepositoryLiveData<out Any?>> Context.getRepositoryLiveData(clazz: KClass<T>): T {
    (objectMap[clazz] as? T)?.let { return it }
    // 线程锁检测，防止取不到
    lock.withLock {
        (objectMap[clazz] as? T)?.let { return it }

        // Only classes listed in factoryMap can be created; any other class throws.
        val refFactory =
            factoryMap[clazz] ?: throw IllegalArgumentException("No factory registered for class ${clazz.simpleName}")
        // New instances load their first value at once, then are cached for all later callers.
        return (refFactory(applicationContext) as T).apply {
            notifyDataChanged()
            objectMap[clazz] = this
        }
    }
}
