/*
 * Service error for the case where no tokens are available. It has a shared INSTANCE, and its
 * message is looked up from a string resource each time getMessage runs. All instances compare
 * equal and share one fixed hash code, so equality behaves like a singleton even if more instances
 * are created.
 */
package io.galdator.crossxsdk.core.services;

import io.galdator.crossxsdk.R;
import io.galdator.crossxsdk.core.utils.ResourceMessages;

public final class NoTokensAvailable extends ServiceException {
    public static final NoTokensAvailable INSTANCE = new NoTokensAvailable();

    public NoTokensAvailable() {
        super(NoTokensAvailable::defaultMessage);
    }

    public static final String defaultMessage() {
        return ResourceMessages.INSTANCE.formatMessage(R.string.crossx_token_no_tokens_available);
    }

    @Override
    public final String toString() {
        return "NoTokensAvailable";
    }

    @Override
    public final int hashCode() {
        return -1816900826;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return !(other instanceof NoTokensAvailable) ? false : true;
        }
    }
}
