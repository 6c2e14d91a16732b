/*
 * Keeps handlers in the order they were shown and displays only the last one. Example: A.show,
 * then B.show hides A; B.hide reposts A.
 */
package com.pelvovel.remember.bookkeeping.service

/**
 * 全局的通知栏维护类
 * 资源维护策略：当新的通道建立时，将老的通知移除，新的通道建立通知
 */
object AppNotificationManager {
    private val handlerList: ArrayList<AppNotificationHandler> = ArrayList()

    fun AppNotificationHandler.show() {
        // AppNotificationHandler does not override equals, so this checks for the same instance.
        // Showing a handler already in the list only reposts it and does not move it to the end.
        if (!handlerList.contains(this)) {
            if (handlerList.isNotEmpty()) {
                handlerList.last().hideNotification()
            }
            handlerList.add(this)
        }
        startForegroundWithNotification()
    }


    fun AppNotificationHandler.hide() {
        handlerList.remove(this)
        hideNotification()
        // After removal, the handler now last is reposted so one notification stays visible while
        // any remain.
        if (handlerList.isNotEmpty()) {
            handlerList.last().startForegroundWithNotification()
        }
    }
}
