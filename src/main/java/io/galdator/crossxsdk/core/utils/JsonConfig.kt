/*
 * Shared Json setup that accepts unknown keys and lenient input, and omits nulls and default
 * values when encoding.
 */
package io.galdator.crossxsdk.core.utils

import kotlinx.serialization.json.Json

/**
 * JSON 配置
 *
 * Kotlin Serialization 的静态配置对象。
 */
object JsonConfig {
    val json =
        Json {
            ignoreUnknownKeys = true
            isLenient = true
            explicitNulls = false
            encodeDefaults = false
        }
}
