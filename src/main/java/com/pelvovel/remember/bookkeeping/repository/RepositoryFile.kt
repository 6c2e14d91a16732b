/*
 * Maps the app's storage to files under the Context's internal filesDir. Only the user directory
 * depends on repositoryType, which keeps LOCAL, DEV and RELEASE user data in separate folders.
 * User info, app settings and the Android bridge file each use one fixed name.
 */
package com.pelvovel.remember.bookkeeping.repository

import android.content.Context
import java.io.File

fun Context.getUserInfoFile(): File {
    return File(filesDir, "user_info.json")
}
/**
 * For example, user 42 under DEV resolves to filesDir/user/dev_42, and under RELEASE to user/42.
 */
fun Context.getUserDir(userId: String) = File(filesDir, "user${File.separatorChar}${
    when (repositoryType) {
        RepositoryType.LOCAL -> "local_"
        RepositoryType.DEV -> "dev_"
        RepositoryType.RELEASE -> ""
    }
}$userId")

/**
 * Every repository type maps to the same appSettings.json.
 */
fun Context.getAppSettingsFile() = when(repositoryType) {
    RepositoryType.LOCAL -> File(filesDir, "appSettings.json")
    RepositoryType.DEV -> File(filesDir, "appSettings.json")
    RepositoryType.RELEASE -> File(filesDir, "appSettings.json")
}
fun Context.getAndroidBridgeFile(): File {
    return File(filesDir, "android_bridge.json")
}
