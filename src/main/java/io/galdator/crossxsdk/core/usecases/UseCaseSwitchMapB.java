/*
 * Maps each SDKSignInProvider ordinal to a case number: All 1, Google 2, Apple 3. Each assignment
 * is guarded separately. A constant absent at run time leaves its slot at 0 and does not break
 * class loading, and a switch treats 0 as no matching case.
 */
package io.galdator.crossxsdk.core.usecases;

import io.galdator.crossxsdk.core.types.SDKSignInProvider;

/** Ordinal lookup table for switches over {@link SDKSignInProvider}. */
public abstract class UseCaseSwitchMapB {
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
