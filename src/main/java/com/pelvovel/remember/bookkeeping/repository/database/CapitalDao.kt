/*
 * Suspending reads of capital records: the whole list, or one non-null record by id.
 */
package com.pelvovel.remember.bookkeeping.repository.database

import com.pelvovel.remember.bookkeeping.repository.model.Capital

interface CapitalDao {

    suspend fun getCapitalList(): List<Capital>

    suspend fun getCapital(id: String): Capital
}
