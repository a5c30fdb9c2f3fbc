/*
 * A logger that drops every line; the default of the adapters that take an optional logger.
 */
package io.galdator.crossxsdk.core.ports

object NoopLogger : LoggerPort {
    override fun log(tag: String, message: String) {
    }
}
