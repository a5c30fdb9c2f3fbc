/*
 * Callback that takes a Throwable, removes the pending biometric request stored under requestCode
 * in BiometricRequests, and cancels that request's prompt if one is attached. It always returns
 * Unit, and the throwable is only cast.
 */
package io.galdator.crossxsdk.adapters.security;

import androidx.biometric.BiometricPrompt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BiometricCancelAction implements Function1 {
    public final int requestCode;

    public BiometricCancelAction(int requestCode) {
        this.requestCode = requestCode;
    }

    @Override
    public final Object invoke(Object argument) {
        Throwable it = (Throwable) argument;
        // Drop the pending request and dismiss its prompt, if any
        BiometricPromptRequest req = BiometricRequests.pendingRequests.remove(Integer.valueOf(requestCode));
        BiometricPrompt prompt;
        // There is nothing to cancel when the code was already removed or the request never got a
        // prompt.
        if ((req != null) && (prompt = req.prompt) != null) {
            prompt.cancelAuthentication();
        }

        return Unit.INSTANCE;
    }
}
