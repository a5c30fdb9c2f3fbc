/*
 * Companion accessor that returns the shared serializer singleton for SignatureRequestMessage.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class SignatureRequestMessageCompanion {
    @NotNull
    public final KSerializer<SignatureRequestMessage> serializer() {
        return SignatureRequestMessageSerializer.INSTANCE;
    }
}
