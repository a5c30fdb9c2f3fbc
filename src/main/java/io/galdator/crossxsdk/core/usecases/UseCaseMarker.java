/*
 * Empty interface with no methods, usable only as a type.
 */
package io.galdator.crossxsdk.core.usecases;

public interface UseCaseMarker {
}
