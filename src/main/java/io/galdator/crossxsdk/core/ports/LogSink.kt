/*
 * Where the SDK's tagged log lines end up: log and logError take a tag and a text. LogSink.Default
 * writes them to Logcat and is used when SDKConfig has no logger.
 */
package io.galdator.crossxsdk.core.ports

import android.util.Log

interface LogSink {
    fun log(tag: String, message: String)

    fun logError(tag: String, message: String) = log(tag, message)

    companion object {
        val Default: LoggerPort = object : LoggerPort {
            override fun log(tag: String, message: String) {
                Log.d(tag, message)
            }

            override fun logError(tag: String, message: String) {
                Log.e(tag, message)
            }
        }
    }
}
