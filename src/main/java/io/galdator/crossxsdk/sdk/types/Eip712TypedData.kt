/*
 * Maps struct names to field lists; domain and message remain raw JSON strings.
 */
package io.galdator.crossxsdk.sdk.types

import kotlinx.serialization.Serializable

@Serializable
data class Eip712TypedData(
    val types: Map<String, List<Eip712Field>>,
    val primaryType: String,
    val domainJson: String,
    val messageJson: String,
)
