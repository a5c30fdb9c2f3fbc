/*
 * Ordinal table for SDKSignInProvider switches, assigning All 1, Google 2 and Apple 3. Separate
 * try blocks mean a constant missing at run time only leaves its own slot at 0. That 0 falls to
 * the default branch of any switch using this table.
 */
package io.galdator.crossxsdk.core.usecases;

import io.galdator.crossxsdk.core.types.SDKSignInProvider;

/** Ordinal lookup table for switches over {@link SDKSignInProvider}. */
public abstract class UseCaseSwitchMapG {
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
