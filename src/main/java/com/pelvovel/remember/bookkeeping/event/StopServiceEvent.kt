package com.pelvovel.remember.bookkeeping.event

import java.io.Serializable

/**
 * 停止自动记账服务事件
 *
 */
class StopServiceEvent:Serializable {
}
