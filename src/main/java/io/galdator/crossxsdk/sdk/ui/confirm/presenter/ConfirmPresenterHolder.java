/*
 * Declares a final class with no members of its own.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.presenter;

public final class ConfirmPresenterHolder {
}
