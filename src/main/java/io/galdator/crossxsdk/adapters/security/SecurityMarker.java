/*
 * Empty final class; its type is read through BiometricMode.marker.
 */
package io.galdator.crossxsdk.adapters.security;

public final class SecurityMarker {
}
