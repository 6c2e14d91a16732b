package com.pelvovel.remember.bookkeeping.analysis.chain

import com.pelvovel.remember.bookkeeping.constants.AnalysisType
import com.pelvovel.remember.bookkeeping.repository.model.TransactionDTO

/**
 * One link of a chain of screen parsers: a link that finds no transaction in the texts hands them
 * to the next link.
 */
abstract class AnalysisChainHandler {

    private var nextHandler: AnalysisChainHandler? = null

    protected val next: AnalysisChainHandler?
        get() = nextHandler

    fun setNext(handler: AnalysisChainHandler): AnalysisChainHandler {
        nextHandler = handler
        return handler
    }

    abstract fun handleRequest(
        mArrayList: ArrayList<String>,
        onAnalysisSuccessResult: ((dto: TransactionDTO, analysisType: AnalysisType) -> Unit)? = null
    )
}
