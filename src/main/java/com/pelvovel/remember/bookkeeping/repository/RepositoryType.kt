/*
 * Names three repository kinds; declaration order fixes each constant's ordinal.
 */
package com.pelvovel.remember.bookkeeping.repository

enum class RepositoryType {
    LOCAL,
    DEV,
    RELEASE
}
