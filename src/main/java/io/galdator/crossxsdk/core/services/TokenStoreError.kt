/*
 * Token store failures as exceptions whose message is looked up through SDKStrings on every read,
 * not when the exception is created.
 */
package io.galdator.crossxsdk.core.services

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.core.utils.SDKStrings

sealed class TokenStoreError(private val messageProvider: () -> String) : RuntimeException() {
    
    override val message: String
        get() = messageProvider()
    
    data object NoTokensAvailable : TokenStoreError({ 
        SDKStrings.get(R.string.crossx_token_no_tokens_available)
    })
}
