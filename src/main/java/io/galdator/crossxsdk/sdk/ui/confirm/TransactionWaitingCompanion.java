/*
 * Companion accessor that returns the shared serializer singleton for TransactionWaiting.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class TransactionWaitingCompanion {
    @NotNull
    public final KSerializer<TransactionWaiting> serializer() {
        return TransactionWaitingSerializer.INSTANCE;
    }
}
