/*
 * The wallet state the gateway reports for the signed-in user: a wallet of this user, a wallet to
 * migrate from the user's earlier account (a backup exists), or none.
 */
package io.galdator.crossxsdk.core.types.gateway

import kotlinx.serialization.Serializable

@Serializable
enum class WalletCheckResult {
    USER_WALLET,
    NONE_USER_WALLET,
    NONE,
}
