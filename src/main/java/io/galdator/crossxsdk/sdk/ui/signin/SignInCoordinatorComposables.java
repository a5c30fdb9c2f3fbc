/*
 * Caches one composable lambda, built at class load from RecoverWalletButtonLambda under the key
 * -2075801171.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class SignInCoordinatorComposables {
    public static final ComposableLambda recoverWalletButtonLambda = ComposableLambdaKt.composableLambdaInstance(-2075801171, false, RecoverWalletButtonLambda.INSTANCE);
}
