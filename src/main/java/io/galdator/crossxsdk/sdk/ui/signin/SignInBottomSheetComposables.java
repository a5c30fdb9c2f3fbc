/*
 * Holds one composable lambda for the sign-in bottom sheet close icon. It is built at class load
 * under the icon's key, 683350955.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class SignInBottomSheetComposables {
    public static final ComposableLambda closeIconLambda = ComposableLambdaKt.composableLambdaInstance(683350955, false, SignInBottomSheetCloseIcon.INSTANCE);
}
