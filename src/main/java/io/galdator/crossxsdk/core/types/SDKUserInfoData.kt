package io.galdator.crossxsdk.core.types

/**
 * Nested `data` object on [SDKUserInfo].
 */
data class SDKUserInfoData(
    val provider: String? = null,
    val accessToken: String? = null,
    val idToken: String? = null,
    val email: String? = null,
    val sub: String,
    val providerSub: String? = null
)
