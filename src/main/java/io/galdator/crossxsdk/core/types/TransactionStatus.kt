/*
 * Three transaction outcomes: still pending, succeeded, or failed.
 */
package io.galdator.crossxsdk.core.types

enum class TransactionStatus {
    PENDING,
    SUCCESS,
    FAILED
}
