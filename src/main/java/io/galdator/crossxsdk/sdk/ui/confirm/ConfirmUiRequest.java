/*
 * Marker interface for confirmation-dialog requests; its Companion exposes the sealed-class
 * serializer.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.Serializable;

import org.jetbrains.annotations.NotNull;

@Serializable
public interface ConfirmUiRequest {
    @NotNull
    public static final ConfirmUiRequestCompanion Companion = ConfirmUiRequestCompanion.INSTANCE;
}
