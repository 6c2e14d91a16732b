/*
 * Serializable event that carries one flag saying whether keep-alive is on.
 */
package com.pelvovel.remember.bookkeeping.event

import java.io.Serializable

class KeepAliveEvent(
    val keepAlive: Boolean
): Serializable
