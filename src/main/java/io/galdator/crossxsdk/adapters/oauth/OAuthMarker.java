/*
 * Empty final class with no fields, methods or behaviour.
 */
package io.galdator.crossxsdk.adapters.oauth;

public final class OAuthMarker {
}
