/*
 * Gives the time port the system clock in whole epoch seconds, with integer division dropping the
 * milliseconds.
 */
package io.galdator.crossxsdk.sdk.adapters

import io.galdator.crossxsdk.core.ports.TimePort

class SystemTimeAdapter : TimePort {
    override fun nowEpochSeconds(): Long = System.currentTimeMillis() / 1000
}
