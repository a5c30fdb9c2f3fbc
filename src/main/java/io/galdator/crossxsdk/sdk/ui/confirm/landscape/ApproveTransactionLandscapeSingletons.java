/*
 * Holds the one composable-lambda wrapper around ApproveTransactionCopyIcon.INSTANCE. It is
 * created once at class load under key -572189144, the same key its body traces with.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ApproveTransactionLandscapeSingletons {
    public static final ComposableLambda approveTransactionIconLambda = ComposableLambdaKt.composableLambdaInstance(-572189144, false, ApproveTransactionCopyIcon.INSTANCE);
}
