/*
 * Empty interface declaring no methods, serving only as a type.
 */
package io.galdator.crossxsdk.core.ports;

public interface PortMarkerK {
}
