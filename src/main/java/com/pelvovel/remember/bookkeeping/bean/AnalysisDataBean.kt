/*
 * Serializable holder for one accessibility node, with the package and activity it came from and
 * an analysis type that starts as UNKNOWN.
 */
package com.pelvovel.remember.bookkeeping.bean

import android.view.accessibility.AccessibilityNodeInfo
import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import java.io.Serializable

class AnalysisDataBean : Serializable{
    var nodeInfo: AccessibilityNodeInfo? = null
    var packageName : String? = null
    var activityName : String = ""
    var analysisType : AnalysisType = AnalysisType.UNKNOWN
}
