/*
 * Pairs a remembered-value update with an apply call on the same composer.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public abstract class ComposerHelperKt {
    // Stores the value as remembered and schedules the block to be applied with the given value.
    public static void rememberAndApply(int updateBlock, Composer composer, int key1, Function2 block) {
        // The remembered value is stored before block is scheduled with key1.
        composer.updateRememberedValue(updateBlock);
        composer.apply(key1, block);
    }
}
