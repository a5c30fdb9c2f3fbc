/*
 * Holds the warning and copy icon lambdas used by the transaction-complete modal, created once at
 * class load.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class TransactionCompleteLambdas {
    /**
     * Each key equals the trace key used inside its body, and tracking is off because the wrapped
     * bodies are fixed singletons.
     */
    public static final ComposableLambda transactionWarningLambda = ComposableLambdaKt.composableLambdaInstance(781829935, false, TransactionCompleteWarningLambda.INSTANCE);
    public static final ComposableLambda transactionCopyLambda = ComposableLambdaKt.composableLambdaInstance(1007486636, false, TransactionCompleteCopyLambda.INSTANCE);
}
