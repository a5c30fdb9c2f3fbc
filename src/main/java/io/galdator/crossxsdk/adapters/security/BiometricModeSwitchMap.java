/*
 * Builds a table for switches over BiometricMode, setting slot 0 to 1 and slot 1 to 2. Before each
 * store the code reads BiometricMode.marker. If that field is missing at run time, the store is
 * skipped and the slot stays 0.
 */
package io.galdator.crossxsdk.adapters.security;

/** Lookup table for switches over {@link BiometricMode}. */
public abstract class BiometricModeSwitchMap {
    public static final int[] $SwitchMap$io$galdator$crossxsdk$adapters$security$BiometricMode;

    static {
        int[] mapping = new int[BiometricMode.values().length];
        try {
            SecurityMarker marker = BiometricMode.marker;
            mapping[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            SecurityMarker marker = BiometricMode.marker;
            mapping[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$io$galdator$crossxsdk$adapters$security$BiometricMode = mapping;
    }
}
