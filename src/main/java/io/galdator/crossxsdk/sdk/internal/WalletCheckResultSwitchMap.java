/*
 * Maps each WalletCheckResult ordinal to a case number: Exists 1, MigrationRequired 2, NotFound 3.
 * Each store is guarded on its own, so a constant absent at run time leaves its slot at 0 instead
 * of failing class initialization. A switch using this table then takes its default branch for
 * that value.
 */
package io.galdator.crossxsdk.sdk.internal;

import io.galdator.crossxsdk.core.types.gateway.WalletCheckResult;

/** Ordinal lookup table for switches over {@link WalletCheckResult}. */
public abstract class WalletCheckResultSwitchMap {
    public static final int[] $SwitchMap$io$galdator$crossxsdk$core$types$gateway$WalletCheckResult;

    static {
        int[] mapping = new int[WalletCheckResult.values().length];
        try {
            mapping[WalletCheckResult.Exists.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[WalletCheckResult.MigrationRequired.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[WalletCheckResult.NotFound.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$galdator$crossxsdk$core$types$gateway$WalletCheckResult = mapping;
    }
}
