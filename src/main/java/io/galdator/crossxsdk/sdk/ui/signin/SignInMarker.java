/*
 * An empty interface with no members, so implementing it only tags a type.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

public interface SignInMarker {
}
