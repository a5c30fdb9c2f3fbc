/*
 * Holds a user id with optional email, provider and tokens; sub defaults to id unless given.
 */
package io.galdator.crossxsdk.core.types

data class UserInfo(
    val id: String,
    val email: String? = null,
    val provider: String? = null,
    val accessToken: String? = null,
    val idToken: String? = null,
    val sub: String = id,
)
