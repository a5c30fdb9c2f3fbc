/*
 * Empty interface declaring no methods, usable only as a type.
 */
package io.galdator.crossxsdk.core.ports;

public interface PortMarkerG {
}
