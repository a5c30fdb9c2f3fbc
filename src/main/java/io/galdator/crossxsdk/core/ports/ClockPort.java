package io.galdator.crossxsdk.core.ports;

/**
 * Port implemented by the system clock adapter.
 */
public interface ClockPort {
}
