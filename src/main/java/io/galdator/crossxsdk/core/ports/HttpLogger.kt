/*
 * Discards every message: log takes a logger and text and does nothing.
 */
package io.galdator.crossxsdk.core.ports

/**
 * No-op HTTP logging hook.
 */
internal object HttpLogger {
    fun log(logger: Logger, message: String) {
    }
}
