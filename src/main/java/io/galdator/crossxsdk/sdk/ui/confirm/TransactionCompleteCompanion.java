/*
 * Companion accessor that returns the shared serializer singleton for TransactionComplete.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class TransactionCompleteCompanion {
    @NotNull
    public final KSerializer<TransactionComplete> serializer() {
        return TransactionCompleteSerializer.INSTANCE;
    }
}
