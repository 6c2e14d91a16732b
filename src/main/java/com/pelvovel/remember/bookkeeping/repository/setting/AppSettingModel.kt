/*
 * Immutable snapshot of every setting; readAppModel returns these defaults for a missing or empty
 * file, and the LiveData fields start with them.
 */
package com.pelvovel.remember.bookkeeping.repository.setting

class AppSettingModel(
    val themeType: ThemeType = ThemeType.FOLLOW_SYSTEM,
    val hideBackground: Boolean = false,
    val excludingAutoPlatform: Set<String> = setOf(""),
    val keepAlive: Boolean = false,
    val analysisIO: Boolean = false,

    val autoAnalyzeTriggerMode: AutoAnalyzeTriggerMode = AutoAnalyzeTriggerMode.ACCESSIBILITY_EVENT,
    val autoAnalyzeIntervalMs: Int = 800,
    val autoPanelUIType: AutoPanelUIType = AutoPanelUIType.V2,
)
