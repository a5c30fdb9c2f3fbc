/*
 * Sign-in marker value that pairs an address string with an integer index.
 */
package io.galdator.crossxsdk.sdk.ui.signin

data class Select(
    val address: String,
    val index: Int
) : SignInMarker
