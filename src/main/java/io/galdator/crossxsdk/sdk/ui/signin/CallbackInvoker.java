/*
 * Binds a one-argument callback to a fixed ConnectedWalletOption and exposes the pair as a
 * no-argument Kotlin function. Calling invoke forwards that stored option to the callback.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CallbackInvoker implements Function0 {
    public final Function1 callback;
    public final ConnectedWalletOption argument;

    public CallbackInvoker(Function1 function1, ConnectedWalletOption connectedWalletOption) {
        this.callback = function1;
        this.argument = connectedWalletOption;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        invokeCallback();
        return Unit.INSTANCE;
    }

    private void invokeCallback() {
        // Whatever the callback returns is dropped, and invoke always returns Unit.
        this.callback.invoke(this.argument);
    }
}
