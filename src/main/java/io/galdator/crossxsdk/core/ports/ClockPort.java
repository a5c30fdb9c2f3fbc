package io.galdator.crossxsdk.core.ports;

/**
 * Port implemented by the system clock adapter.
 */
public interface ClockPort {
    /** Current Unix time in seconds. */
    long nowEpochSeconds();

    /** Current Unix time in milliseconds. */
    long nowEpochMillis();
}
