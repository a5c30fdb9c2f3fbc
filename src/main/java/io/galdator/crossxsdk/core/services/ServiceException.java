/*
 * Unchecked base exception whose message comes from the supplied function. That function runs on
 * every getMessage call, so the text is computed lazily and can differ between calls.
 */
package io.galdator.crossxsdk.core.services;

import kotlin.jvm.functions.Function0;

/** Base for service-layer exceptions. */
public abstract class ServiceException extends RuntimeException {
    public final Function0<String> messageProvider;

    public ServiceException(Function0<String> messageProvider) {
        this.messageProvider = messageProvider;
    }

    @Override
    public final String getMessage() {
        return this.messageProvider.invoke();
    }
}
