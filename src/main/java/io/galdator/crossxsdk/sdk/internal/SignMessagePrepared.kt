/*
 * Holds a prepared message-signing request with its uuid and optional sender.
 */
package io.galdator.crossxsdk.sdk.internal

internal data class SignMessagePrepared(
    val uuid: String,
    val message: String,
    val from: String?,
)
