/*
 * Function object that fetches the WalletUseCases from a WalletSdkCache on every call and keeps no
 * copy of its own.
 */
package io.galdator.crossxsdk.sdk.internalapi

import io.galdator.crossxsdk.sdk.WalletUseCases
import io.galdator.crossxsdk.sdk.internal.WalletSdkCache

private final class UseCasesReference(private val  receiver: WalletSdkCache) {
    public operator fun invoke(): WalletUseCases {
        return this.receiver.useCases()
    }
}
