/*
 * Caches two composable lambdas built once at class load. One is built from ProviderButtonsLambda
 * under the key -1165267272, and the other from RecoveryOptionsLambda under the key 1211613462.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class DialogContentComposables {
    public static final ComposableLambda providerButtonsLambda = ComposableLambdaKt.composableLambdaInstance(-1165267272, false, ProviderButtonsLambda.INSTANCE);
    public static final ComposableLambda recoveryOptionsLambda = ComposableLambdaKt.composableLambdaInstance(1211613462, false, RecoveryOptionsLambda.INSTANCE);
}
