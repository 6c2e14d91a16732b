/*
 * Keeps LiveData values current by recomputing them on an IO coroutine whenever a data change is
 * reported, and keeps one cached instance per subclass. notifyDataChanged marks an instance
 * invalid, and only the call that sets the flag launches work. A computing flag lets one resolve
 * loop run at a time, and that loop repeats while new invalidations arrive. getRepositoryLiveData
 * builds missing instances from factoryMap under a shared lock, starts their first load and caches
 * them. notifyRepositoryLiveDataChanged sends a change to every cached instance under the same
 * lock.
 */
package com.pelvovel.remember.bookkeeping.repository.livedata

import android.content.Context
import androidx.lifecycle.LiveData
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 获取数据统计使用，如果数据变更则会自动刷新
 */
abstract class RepositoryLiveData<T>(value: T) : LiveData<T>(value) {

    /**
     * True from a change request until a resolve pass takes it, so a burst of calls in that window
     * leads to a single launch.
     */
    private val invalid = AtomicBoolean(false)
    /**
     * True while one coroutine runs the resolve loop, so resolveData never runs twice at once for
     * the same instance.
     */
    private val computing = AtomicBoolean(false)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 刷新ui监听
     */
    fun notifyDataChanged(options: Set<PlatformDataChangeType>? = null) {
        // Subclasses decide from the change types whether to refresh; null options are passed on
        // unchanged.
        if (shouldNotifyDataChanged(options)) {
            // 判断有没有改变
            if (!invalid.compareAndSet(false, true)) return
            scope.launch {
                withContext(Dispatchers.IO) {
                    var computed: Boolean
                    // If another coroutine holds computing, computed stays false and this one
                    // exits, leaving the pending flag to the running loop.
                    do {
                        computed = false
                        // 判断是否正在执行
                        if (computing.compareAndSet(false, true)) {
                            try {
                                // Each swap from true to false uses up one pending change; a
                                // notify during resolveData sets it again and causes one more
                                // pass.
                                while (invalid.compareAndSet(true, false)) {
                                    computed = true
                                    // 获取数据并进行更新
                                    try {
                                        // Errors are printed and swallowed, so observers keep the
                                        // previous value.
                                        postValue(resolveData())
                                    } catch (t: Throwable) {
                                        t.printStackTrace()
                                    }
                                }
                            } finally {
                                // Released in finally so a thrown error cannot block later
                                // refreshes.
                                computing.set(false)
                            }
                        }
                        // 计算期间再次失效时重新计算
                    } while (computed && invalid.get())
                }
            }

        }
    }

    /**
     * 在新开启的提交到异步线程执行，无需手动提交到非ui线程
     *
     * 在需要时会自己被调用
     */
    abstract suspend fun resolveData(): T

    abstract fun shouldNotifyDataChanged(options: Set<PlatformDataChangeType>?): Boolean


}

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
 * A single lock shared by instance creation and the change fan-out.
 */
private val lock = ReentrantLock()

/**
 * 执行所有RepositoryLiveData数据刷新
 */
fun notifyRepositoryLiveDataChanged(options: Set<PlatformDataChangeType>? = null) {
    // Only instances already created through getRepositoryLiveData receive the change.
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

        // Classes without a registered factory cannot be created and throw.
        val refFactory =
            factoryMap[clazz] ?: throw IllegalArgumentException("No factory registered for class ${clazz.simpleName}")
        // Built with the application context; the first load starts before the instance is cached.
        return (refFactory(applicationContext) as T).apply {
            notifyDataChanged()
            objectMap[clazz] = this
        }
    }
}
