package io.galdator.crossxsdk.core.ports

/**
 * Port interface for time operations.
 */
interface TimePort {
    /** Current time as epoch seconds. */
    fun nowEpochSeconds(): Long
}
