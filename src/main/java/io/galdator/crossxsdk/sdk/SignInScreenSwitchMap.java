/*
 * Builds a table for switches over SignInScreen, setting slot 0 to 1 and slot 1 to 2. Each store
 * is preceded by a read of SignInScreen.Recover, and if that constant is missing at run time the
 * store is skipped and the slot stays 0.
 */
package io.galdator.crossxsdk.sdk;

import io.galdator.crossxsdk.sdk.ui.signin.SignInScreen;

/** Lookup table for switches over {@link SignInScreen}. */
public abstract class SignInScreenSwitchMap {
    public static final int[] $SwitchMap$io$galdator$crossxsdk$sdk$ui$signin$SignInScreen;

    static {
        int[] mapping = new int[SignInScreen.values().length];
        try {
            SignInScreen screen = SignInScreen.Recover;
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SignInScreen screen = SignInScreen.Recover;
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$galdator$crossxsdk$sdk$ui$signin$SignInScreen = mapping;
    }
}
