/*
 * Loads the app's settings from a JSON file on an IO thread and publishes each one through its own
 * LiveData. reload merges requests: mInvalid records that a read is wanted, and mComputing lets
 * only one coroutine read at a time, looping until no new request has arrived. readAppModel turns
 * the file into an AppSettingModel, with a fallback for each missing or unknown value. The update
 * helpers compare that model with the one applied before, so only changed settings are posted, and
 * appSettingModel is replaced only after a read succeeds.
 */
package com.pelvovel.remember.bookkeeping.repository.setting

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.pelvovel.remember.bookkeeping.repository.getAndroidBridgeFile
import com.pelvovel.remember.bookkeeping.repository.getBoolean
import com.pelvovel.remember.bookkeeping.repository.getInt
import com.pelvovel.remember.bookkeeping.repository.gson
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppPreferenceStore {
    /**
     * Last model whose values were posted; the update helpers compare against it, and it stays
     * unchanged when a read throws.
     */
    private var appSettingModel = AppSettingModel()

    /**
     * Each LiveData starts at the defaults and changes only when a reload reads a different value.
     */
    val themeType = MutableLiveData(appSettingModel.themeType)
    val hideBackground = MutableLiveData(appSettingModel.hideBackground)
    val excludingAutoPlatform = MutableLiveData(appSettingModel.excludingAutoPlatform)
    val autoPanelUIType = MutableLiveData(appSettingModel.autoPanelUIType)
    val keepAlive = MutableLiveData(appSettingModel.keepAlive)
    val analysisIO = MutableLiveData(appSettingModel.analysisIO)
    val autoAnalyzeTriggerMode = MutableLiveData(appSettingModel.autoAnalyzeTriggerMode)
    val autoAnalyzeIntervalMs = MutableLiveData(appSettingModel.autoAnalyzeIntervalMs)

    private val scope = MainScope()

    /**
     * True while one coroutine is reading; another coroutine that finds it set stops at once and
     * leaves the pending request to the reader.
     */
    private val mComputing = AtomicBoolean(false)
    /**
     * True when a reload was requested but not yet read; set by reload and cleared by the reader
     * loop.
     */
    private val mInvalid = AtomicBoolean(false)

    fun reload(context: Context) {
        // Only the call that flips mInvalid from false to true launches a coroutine; calls made
        // while a request is pending rely on that one.
        if (this.mInvalid.compareAndSet(false, true)) {
            this.scope.launch {
                val androidBridgeFile = context.getAndroidBridgeFile()
                do {
                    var dataChanged = false
                    if (this@AppPreferenceStore.mComputing.compareAndSet(false, true)) {
                        try {
                            withContext(Dispatchers.IO) {
                                // Captured before reading, so the comparison is always against the
                                // previous pass's model, however many reads happen below.
                                val oldAppModel: AppSettingModel = appSettingModel
                                var newAppModel: AppSettingModel? = null
                                // Rereads while new requests keep arriving and keeps only the last
                                // result: a reload during the first read sets mInvalid again, so
                                // the loop runs twice and posts only the second file state.
                                while (this@AppPreferenceStore.mInvalid.compareAndSet(true, false)) {
                                    dataChanged = true
                                    newAppModel = this@AppPreferenceStore.readAppModel(androidBridgeFile)
                                }
                                newAppModel?.let {
                                    this@AppPreferenceStore.run {
                                        oldAppModel.apply {
                                            // Runs on the IO thread, so the helpers use postValue
                                            // rather than setValue.
                                            updateThemeType(this, it.themeType)
                                            updateHideBackground(this, it.hideBackground)
                                            updateExcludingAutoPlatform(this, it.excludingAutoPlatform)
                                            updateAutoPanelUIType(this, it.autoPanelUIType)
                                            updateKeepAlive(this, it.keepAlive)
                                            updateAnalysisIO(this, it.analysisIO)
                                            updateAutoAnalyzeTriggerMode(this, it.autoAnalyzeTriggerMode)
                                            updateAutoAnalyzeIntervalMs(this, it.autoAnalyzeIntervalMs)
                                        }
                                        appSettingModel = it
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            // Released even on failure so that later reload calls can read again.
                            mComputing.set(false)
                        }
                    }
                } while (dataChanged && mInvalid.get())
            }
        }
    }

    private fun updateThemeType(appSettingModel: AppSettingModel, themeType: ThemeType) {
        if (appSettingModel.themeType != themeType) {
            this.themeType.postValue(themeType)
        }
    }

    private fun updateHideBackground(appSettingModel: AppSettingModel, hideBackground: Boolean) {
        if (appSettingModel.hideBackground != hideBackground) {
            this.hideBackground.postValue(hideBackground)
        }
    }

    private fun updateExcludingAutoPlatform(appSettingModel: AppSettingModel, appPackageNames: Set<String>) {
        val oldTmp = appSettingModel.excludingAutoPlatform
        if (oldTmp.size != appPackageNames.size) {
            // Different sizes mean different sets; otherwise the loop posts once, e.g. old {a, b}
            // and new {a, c} post on finding b missing.
            this.excludingAutoPlatform.postValue(appPackageNames)
        } else {
            for (name in oldTmp) {
                if (!appPackageNames.contains(name)) {
                    this.excludingAutoPlatform.postValue(appPackageNames)
                    break
                }
            }
        }
    }


    private fun updateKeepAlive(appSettingModel: AppSettingModel, keepAlive: Boolean) {
        if (appSettingModel.keepAlive != keepAlive) {
            this.keepAlive.postValue(keepAlive)
        }
    }

    private fun updateAnalysisIO(appSettingModel: AppSettingModel, analysisIO: Boolean) {
        if (appSettingModel.analysisIO != analysisIO) {
            this.analysisIO.postValue(analysisIO)
        }
    }

    private fun updateAutoPanelUIType(appSettingModel: AppSettingModel, autoPanelUIType: AutoPanelUIType) {
        if (appSettingModel.autoPanelUIType != autoPanelUIType) {
            this.autoPanelUIType.postValue(autoPanelUIType)
        }
    }

    private fun updateAutoAnalyzeTriggerMode(appSettingModel: AppSettingModel, autoAnalyzeTriggerMode: AutoAnalyzeTriggerMode) {
        if (appSettingModel.autoAnalyzeTriggerMode != autoAnalyzeTriggerMode) {
            this.autoAnalyzeTriggerMode.postValue(autoAnalyzeTriggerMode)
        }
    }

    private fun updateAutoAnalyzeIntervalMs(appSettingModel: AppSettingModel, autoAnalyzeIntervalMs: Int) {
        if (appSettingModel.autoAnalyzeIntervalMs != autoAnalyzeIntervalMs) {
            this.autoAnalyzeIntervalMs.postValue(autoAnalyzeIntervalMs)
        }
    }

    /**
     * A missing or empty file yields all defaults; malformed JSON throws out of this method into
     * reload's catch.
     */
    private fun readAppModel(file: File): AppSettingModel {
        if (!file.exists()) {
            return AppSettingModel()
        }
        val text: String? = file.readText()
        if (text.isNullOrEmpty()) {
            return AppSettingModel()
        }
        val jsonObject = gson.fromJson(text, JsonObject::class.java)
        // A missing key reads as 0 and an unknown code resolves to null, so both end as
        // FOLLOW_SYSTEM.
        var themeType = ThemeType.resolve(jsonObject.getInt("themeType") ?: 0)
        if (themeType == null) {
            themeType = ThemeType.FOLLOW_SYSTEM
        }
        val hideBackground = jsonObject.getBoolean("hideBackground") ?: false
        // A non-array value gives an empty set, and so does any thrown error, such as a missing
        // key or a non-string element.
        val excludingAutoPlatform = try {
            val excludingAutoPlatformElement = jsonObject["excludingAutoPlatform"]
            if (excludingAutoPlatformElement.isJsonArray) {
                excludingAutoPlatformElement.asJsonArray.map { it.asString }.toSet()
            } else {
                emptySet()
            }
        } catch (e: Exception) {
            emptySet()
        }
        // keepAlive is stored under the "samsung" key
        val keepAlive = jsonObject.getBoolean("samsung") ?: false
        val analysisIO = jsonObject.getBoolean("analysisIO") ?: false
        var autoAnalyzeTriggerMode = AutoAnalyzeTriggerMode.resolve(jsonObject.getInt("autoAnalyzeTriggerMode") ?: 0)
        if (autoAnalyzeTriggerMode == null) {
            autoAnalyzeTriggerMode = AutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT
        }
        // Used as read, with no range check; only a missing key gives 800.
        val autoAnalyzeIntervalMs = jsonObject.getInt("autoAnalyzeIntervalMs") ?: 800
        // Read from the key AuToUiType; a missing key or unknown code falls back to V2.
        var autoPanelUIType = AutoPanelUIType.resolve(jsonObject.getInt("AuToUiType") ?: 0)
        if (autoPanelUIType == null) {
            autoPanelUIType = AutoPanelUIType.V2
        }
        return AppSettingModel(
            themeType = themeType,
            hideBackground = hideBackground,
            excludingAutoPlatform = excludingAutoPlatform,
            keepAlive = keepAlive,
            analysisIO = analysisIO,
            autoAnalyzeTriggerMode = autoAnalyzeTriggerMode,
            autoAnalyzeIntervalMs = autoAnalyzeIntervalMs,
            autoPanelUIType = autoPanelUIType,
        )
    }
}
