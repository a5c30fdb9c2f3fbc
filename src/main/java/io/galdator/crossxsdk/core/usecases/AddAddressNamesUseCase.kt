/*
 * Checks a batch of address-name entries and, only if every entry passes, hands the whole list to
 * the wallet gateway in one call.
 */
package io.galdator.crossxsdk.core.usecases

import io.galdator.crossxsdk.adapters.wallet.WalletGateway
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.gateway.AddressNameEntry

/**
 * UseCase for adding human-readable names to wallet addresses.
 *
 * This use case validates the input and delegates to the wallet gateway.
 */
internal class AddAddressNamesUseCase(
    private val wallet: WalletGateway
) {

    /**
     * Adds human-readable names to wallet addresses.
     * @param list List of address name entries to add.
     */
    suspend fun addAddressNames(list: List<AddressNameEntry>) {
        validate(list)
        wallet.setAddressNames(list)
    }

    private fun validate(list: List<AddressNameEntry>) {
        // More than 10 entries rejects the batch before any name is checked, while exactly 10
        // passes.
        if (list.size > 10) {
            throw CROSSxError.InvalidAddressName("A maximum of 10 entries are allowed per request")
        }
        for (entry in list) {
            val name = entry.name
            // An empty name skips both checks and reaches the gateway as is. Otherwise a 3-char
            // name fails and 4 through 24 chars pass, counted in UTF-16 chars.
            if (name.isEmpty()) continue
            if (name.length < 4 || name.length > 24) {
                throw CROSSxError.InvalidAddressName("Name must be between 4 and 24 characters (got ${name.length})")
            }
            if (WalletPasswordVerifier.unsafeCharsPattern.containsMatchIn(name)) {
                throw CROSSxError.InvalidAddressName("Name contains invalid characters")
            }
        }
    }
}
