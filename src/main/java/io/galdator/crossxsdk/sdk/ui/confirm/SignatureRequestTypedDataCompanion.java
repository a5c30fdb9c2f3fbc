/*
 * Companion accessor that returns the shared serializer singleton for SignatureRequestTypedData
 * values.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class SignatureRequestTypedDataCompanion {
    @NotNull
    public final KSerializer<SignatureRequestTypedData> serializer() {
        return SignatureRequestTypedDataSerializer.INSTANCE;
    }
}
