/*
 * Holds one composable lambda for the password setup notice close icon. It is built once at class
 * load, and its key, -270847718, matches the key used inside the icon.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class PasswordSetupNoticeComposables {
    public static final ComposableLambda closeIconLambda = ComposableLambdaKt.composableLambdaInstance(-270847718, false, PasswordSetupNoticeCloseIcon.INSTANCE);
}
