/*
 * Serializable value whose equality includes the mutable selected flag.
 */
package com.pelvovel.remember.bookkeeping.bean

import java.io.Serializable

data class WrongRequestBean(
    val type: Int,
    val name: String,
    var selected: Boolean
):Serializable
