/*
 * The logger a host app hands to the SDK in SDKConfig.logger: a Logger with debug and warn levels
 * and errors that carry their cause. A host implements log (and logError if it wants errors apart).
 */
package io.galdator.crossxsdk.core.ports

interface LoggerPort : Logger {
    fun debug(tag: String, message: String) = log(tag, message)

    fun warn(tag: String, message: String, throwable: Throwable?) =
        log(tag, throwable?.let { "$message: $it" } ?: message)

    fun error(tag: String, message: String, throwable: Throwable?) =
        logError(tag, throwable?.let { "$message: $it" } ?: message)
}
