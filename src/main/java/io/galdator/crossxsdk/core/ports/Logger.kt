/*
 * The logger the SDK's parts hold: a LogSink with info and error levels. The one-argument log
 * writes under the SDK's own tag.
 */
package io.galdator.crossxsdk.core.ports

interface Logger : LogSink {
    fun info(tag: String, message: String) = log(tag, message)

    fun error(tag: String, message: String) = logError(tag, message)
}

fun Logger.log(message: String) = log("CROSSxSDK", message)
