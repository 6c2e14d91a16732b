/*
 * Lists the kinds of data that can change, each with a distinct power-of-two value, so several
 * kinds can be OR-ed into one flags integer and split back out.
 */
package com.pelvovel.remember.bookkeeping.repository.model

enum class PlatformDataChangeType(val value: Int) {
    BOOK(1),
    CATEGORY(2),
    CAPITAL(4),
    TRANSACTION(8),

    //app 当前账本
    CURRENT_BOOK(16),

    //app 设置
    APP_SETTING(32),

    //用户设置
    USER_SETTING(64),

    ;

    companion object {
        fun resolveList(flags: Int): Set<PlatformDataChangeType> {
            val set = HashSet<PlatformDataChangeType>()
            values().forEach {
                // A kind is included only when all of its bits are set; e.g. flags 10 yields
                // CATEGORY and TRANSACTION, and flags 0 yields an empty set.
                if (flags and it.value == it.value){
                    set.add(it)
                }
            }
            return set
        }
    }
}
