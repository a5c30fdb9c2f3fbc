/*
 * Holds the two shared composable lambdas for confirm-screen icons, each wrapping its singleton
 * body under a fixed key.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ConfirmComponentLambdas {
    /**
     * Tracking is off because the wrapped body is a fixed singleton; the key equals the body's
     * trace key.
     */
    public static final ComposableLambda closeIconLambda = ComposableLambdaKt.composableLambdaInstance(1745406289, false, ConfirmCloseIconLambda.INSTANCE);
    public static final ComposableLambda copyIconLambda = ComposableLambdaKt.composableLambdaInstance(733666079, false, ConfirmCopyIconLambda.INSTANCE);
}
