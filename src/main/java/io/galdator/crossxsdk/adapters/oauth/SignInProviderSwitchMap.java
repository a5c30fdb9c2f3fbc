/*
 * Builds a table indexed by SDKSignInProvider ordinal, giving All 1, Google 2 and Apple 3, so a
 * switch can branch on small fixed case numbers. Each store sits in its own try block, so a
 * constant missing at run time leaves its slot at 0 instead of failing class initialization.
 */
package io.galdator.crossxsdk.adapters.oauth;

import io.galdator.crossxsdk.core.types.SDKSignInProvider;

/** Ordinal lookup table for switches over {@link SDKSignInProvider}. */
public abstract class SignInProviderSwitchMap {
    public static final int[] $SwitchMap$io$galdator$crossxsdk$core$types$SDKSignInProvider;

    static {
        int[] mapping = new int[SDKSignInProvider.values().length];
        try {
            mapping[SDKSignInProvider.All.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[SDKSignInProvider.Google.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[SDKSignInProvider.Apple.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$galdator$crossxsdk$core$types$SDKSignInProvider = mapping;
    }
}
