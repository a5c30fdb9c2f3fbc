/*
 * Companion accessor that returns KeyValueItemSerializer.Instance, the shared KeyValueItem
 * serializer.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class KeyValueItemCompanion {
    @NotNull
    public final KSerializer<KeyValueItem> serializer() {
        return KeyValueItemSerializer.Instance;
    }
}
