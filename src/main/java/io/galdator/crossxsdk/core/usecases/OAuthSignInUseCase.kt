/*
 * The OAuth sign-in use case that the SDK's session holder runs: AuthUseCase2 opens the provider's
 * page, exchanges the callback's token for backend tokens, and restores a stored session.
 */
package io.galdator.crossxsdk.core.usecases

typealias OAuthSignInUseCase = AuthUseCase2
