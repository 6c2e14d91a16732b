package com.pelvovel.remember.bookkeeping.repository.database

data class UpgradeVersion(val oldVersion: Int, val newVersion: Int) {

    // True when upgradeVersion lies in the range (oldVersion, newVersion]
    fun isUpgrade(upgradeVersion: Int): Boolean {
        // Example: old 2, new 4 matches 3 and 4, not 2.
        return upgradeVersion <= newVersion && oldVersion + 1 <= upgradeVersion
    }
}
