/*
 * Process-wide shared state for biometric prompts: an atomic counter that starts at 1 and issues
 * request codes, and a concurrent map from each code to its pending request.
 */
package io.galdator.crossxsdk.adapters.security;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the request code counter and the pending biometric requests by request code.
 */
public final class BiometricRequests {
    public static final AtomicInteger requestCodeCounter;
    public static final ConcurrentHashMap<Integer, BiometricPromptRequest> pendingRequests;

    static {
        requestCodeCounter = new AtomicInteger(1);
        pendingRequests = new ConcurrentHashMap<>();
    }
}
