/*
 * Creates the close-icon composable-lambda wrapper once at class load, under key 1755568979, the
 * same key its body traces with.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ConnectedWalletSingletons {
    public static final ComposableLambda closeIconLambda = ComposableLambdaKt.composableLambdaInstance(1755568979, false, CloseIconContent.INSTANCE);
}
