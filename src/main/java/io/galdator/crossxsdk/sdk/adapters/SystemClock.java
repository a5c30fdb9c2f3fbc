/*
 * ClockPort adapter giving wall-clock Unix time in whole seconds. Integer division drops the
 * milliseconds, so 1999 ms gives 1.
 */
package io.galdator.crossxsdk.sdk.adapters;

import io.galdator.crossxsdk.core.ports.ClockPort;

public final class SystemClock implements ClockPort {
    /** Current Unix time in seconds. */
    public final long epochSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    @Override
    public long nowEpochSeconds() {
        return epochSeconds();
    }

    @Override
    public long nowEpochMillis() {
        return System.currentTimeMillis();
    }
}
