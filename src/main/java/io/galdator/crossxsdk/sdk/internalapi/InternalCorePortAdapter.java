/*
 * Empty final class whose only role is to implement PortMarkerK.
 */
package io.galdator.crossxsdk.sdk.internalapi;

import io.galdator.crossxsdk.core.ports.PortMarkerK;

public final class InternalCorePortAdapter implements PortMarkerK {
}
