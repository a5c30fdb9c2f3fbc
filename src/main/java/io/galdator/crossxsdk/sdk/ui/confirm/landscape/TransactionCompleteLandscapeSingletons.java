/*
 * Creates the two composable-lambda wrappers for the transaction-complete landscape layout once,
 * at class load. The warning icon uses key 1629972912 and the copy icon uses key -1414553823, and
 * each key matches the one its body traces with.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class TransactionCompleteLandscapeSingletons {
    public static final ComposableLambda transactionWarningIconLambda = ComposableLambdaKt.composableLambdaInstance(1629972912, false, TransactionWarningIcon.INSTANCE);
    public static final ComposableLambda transactionCopyIconLambda = ComposableLambdaKt.composableLambdaInstance(-1414553823, false, TransactionCopyIcon.INSTANCE);
}
