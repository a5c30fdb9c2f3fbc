/*
 * Runnable that writes a fixed ConfirmUiRequest into the Compose MutableState held by a shared
 * AtomicReference.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.runtime.MutableState;

import java.util.concurrent.atomic.AtomicReference;

public final class ConfirmStateSetter implements Runnable {
    public final AtomicReference<MutableState<ConfirmUiRequest>> stateRef;
    public final ConfirmUiRequest value;

    public ConfirmStateSetter(AtomicReference<MutableState<ConfirmUiRequest>> atomicReference, ConfirmUiRequest confirmUiRequest) {
        this.stateRef = atomicReference;
        this.value = confirmUiRequest;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The state is read when run, not at construction; if no state has been stored yet, the
        // value is dropped without error.
        MutableState<ConfirmUiRequest> mutableState = this.stateRef.get();
        if (mutableState != null) {
            mutableState.setValue(this.value);
        }
    }
}
