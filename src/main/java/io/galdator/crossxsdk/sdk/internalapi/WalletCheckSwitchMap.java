/*
 * Builds, once at class load, a table from each WalletCheckResult ordinal to a case number:
 * MigrationRequired 1, Exists 2, NotFound 3.
 */
package io.galdator.crossxsdk.sdk.internalapi;

import io.galdator.crossxsdk.core.types.gateway.WalletCheckResult;

public abstract class WalletCheckSwitchMap {
    public static final int[] $SwitchMap$io$galdator$crossxsdk$core$types$gateway$WalletCheckResult;

    static {
        // Sized by the enum's constant count, so every ordinal is a valid index and unset slots
        // read as 0.
        int[] mapping = new int[WalletCheckResult.values().length];
        // Each entry is guarded on its own, so a missing constant leaves its slot at 0 without
        // stopping the rest.
        try {
            mapping[WalletCheckResult.MigrationRequired.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        try {
            mapping[WalletCheckResult.Exists.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        try {
            mapping[WalletCheckResult.NotFound.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            // constant missing at runtime
        }
        $SwitchMap$io$galdator$crossxsdk$core$types$gateway$WalletCheckResult = mapping;
    }
}
