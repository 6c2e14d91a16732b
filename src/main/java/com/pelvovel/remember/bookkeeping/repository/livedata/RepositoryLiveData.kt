package com.pelvovel.remember.bookkeeping.repository.livedata

import androidx.lifecycle.LiveData
import com.pelvovel.remember.bookkeeping.repository.model.PlatformDataChangeType
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 获取数据统计使用，如果数据变更则会自动刷新
 */
abstract class RepositoryLiveData<T>(value: T) : LiveData<T>(value) {

    private val invalid = AtomicBoolean(false)
    private val computing = AtomicBoolean(false)
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * 刷新ui监听
     */
    fun notifyDataChanged(options: Set<PlatformDataChangeType>? = null) {
        if (shouldNotifyDataChanged(options)) {
            // 判断有没有改变
            if (!invalid.compareAndSet(false, true)) return
            scope.launch {
                withContext(Dispatchers.IO) {
                    var computed: Boolean
                    do {
                        computed = false
                        // 判断是否正在执行
                        if (computing.compareAndSet(false, true)) {
                            try {
                                // The flag is cleared before each resolveData, so a change
                                // arriving mid-computation sets it again and forces another pass.
                                while (invalid.compareAndSet(true, false)) {
                                    computed = true
                                    // 获取数据并进行更新
                                    try {
                                        postValue(resolveData())
                                    } catch (t: Throwable) {
                                        t.printStackTrace()
                                    }
                                }
                            } finally {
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

    /**
     * Returning false drops the change without any refresh.
     */
    abstract fun shouldNotifyDataChanged(options: Set<PlatformDataChangeType>?): Boolean


}
