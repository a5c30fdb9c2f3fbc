/*
 * Companion accessor that returns the shared ApproveTransaction serializer singleton.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class ApproveTransactionCompanion {
    @NotNull
    public final KSerializer<ApproveTransaction> serializer() {
        return ApproveTransactionSerializer.INSTANCE;
    }
}
