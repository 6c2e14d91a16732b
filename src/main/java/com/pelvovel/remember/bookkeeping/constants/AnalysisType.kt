/*
 * Enumerates the kinds of payment-success and bill-detail screens that can be told apart, plus
 * UNKNOWN.
 */
package com.pelvovel.remember.bookkeeping.constants

enum class AnalysisType {
    UNKNOWN,
    WX_PAY_SUCCESS,
    WX_BILL_DETAIL,
    WX_GROUP_PAY,
    WX_RED_PACKET,
    WX_REMITTANCE,
    ALI_PAY_SUCCESS,
    ALI_BILL_DETAIL,
    YUN_PAY_SUCCESS,
    YUN_BILL_DETAIL,
    SHU_ZI_BILL_DETAIL,
    MEI_TUAN_PAY_SUCCESS
}
