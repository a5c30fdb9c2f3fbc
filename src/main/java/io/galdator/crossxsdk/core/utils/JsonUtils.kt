/*
 * Holds a shared lenient parser plus accessors that read a key from a JsonObject and return null
 * instead of throwing when the value is missing or of the wrong type.
 */
package io.galdator.crossxsdk.core.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

internal object JsonUtils {
    val json: Json =
        Json {
            ignoreUnknownKeys = true
            isLenient = true
        }

    fun parseObject(raw: String): JsonObject = json.parseToJsonElement(raw).jsonObject

    fun getString(
        obj: JsonObject,
        key: String,
    ): String? = (obj[key]?.takeIf { it !is JsonNull } as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }

    fun getCode(obj: JsonObject): Int? = obj["code"].toDouble()?.toInt()

    fun getLong(
        obj: JsonObject,
        key: String,
    ): Long? = obj[key].toDouble()?.toLong()

    fun getJsonObject(
        obj: JsonObject,
        key: String,
    ): JsonObject? = obj[key] as? JsonObject

    private fun JsonElement?.toDouble(): Double? =
        when (val primitive = this as? JsonPrimitive) {
            null -> null
            else -> primitive.content.toDoubleOrNull() ?: primitive.content.toLongOrNull()?.toDouble()
        }
}
