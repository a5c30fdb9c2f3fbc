/*
 * Wraps a user info payload and exposes the nested data fields as read-through properties, so
 * callers read one flat object.
 */
package io.galdator.crossxsdk.core.types

/**
 * User info; derived properties read from [data].
 */
data class SDKUserInfo(
    val status: String = "success",
    val data: SDKUserInfoData,
    val loginType: String? = null,
    val addresses: List<String> = emptyList()
) {
    /**
     * Both id and sub return data.sub, so they are always equal.
     */
    val id: String get() = data.sub
    val email: String? get() = data.email
    val provider: String? get() = data.provider
    val accessToken: String? get() = data.accessToken
    val idToken: String? get() = data.idToken
    val sub: String get() = data.sub
    val providerSub: String? get() = data.providerSub
}
