package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.Serializable

/** A labeled row rendered inside confirm modals. */
@Serializable
public data class KeyValueItem(
    val label: String,
    val value: String,
    val copyable: Boolean = false,
)
