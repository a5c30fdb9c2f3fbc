/*
 * Drives an external sign-in flow: open it with an auth URL and callback scheme, pass incoming
 * callback URLs to handleCallbackUrl, and close it when done.
 */
package io.galdator.crossxsdk.core.ports

import io.galdator.crossxsdk.core.types.OAuthCallbackResult
import io.galdator.crossxsdk.core.types.SDKSignInProvider

interface OAuthPort {
    suspend fun openAuthFlow(authUrl: String, callbackScheme: String, provider: SDKSignInProvider = SDKSignInProvider.All): OAuthCallbackResult
    fun handleCallbackUrl(url: String): Boolean
    fun closeAuthFlow()
}
