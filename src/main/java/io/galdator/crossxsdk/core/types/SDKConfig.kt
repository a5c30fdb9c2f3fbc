/*
 * Holds the app's SDK settings: identity, callback scheme, theme and an optional logger. The
 * Context constructor derives the app id and version, then delegates to the primary one, so both
 * paths pass the same blank checks.
 */
package io.galdator.crossxsdk.core.types

import android.content.Context

import io.galdator.crossxsdk.core.ports.LoggerPort

import java.util.Locale

open class SDKConfig(
    val projectId: String,
    val appId: String,
    val appName: String,
    val appVersion: String = "",
    val callbackScheme: String = defaultScheme(projectId),
    val theme: SDKThemeMode = SDKThemeMode.Light,
    val themeTokens: SDKThemeTokens = SDKThemeTokens(),
    val logger: LoggerPort? = null,
) {
    init {
        // Default parameters are evaluated before init, so a blank projectId still produces a
        // scheme of "crossx-" before this check throws IllegalArgumentException.
        require(projectId.isNotBlank()) { "SDKConfig.projectId must not be blank." }
        require(appId.isNotBlank()) { "SDKConfig.appId must not be blank." }
        require(appName.isNotBlank()) { "SDKConfig.appName must not be blank." }
    }

    constructor(
        context: Context,
        projectId: String,
        appName: String,
        callbackScheme: String = defaultScheme(projectId),
        theme: SDKThemeMode = SDKThemeMode.Light,
        themeTokens: SDKThemeTokens = SDKThemeTokens(),
        logger: LoggerPort? = null,
    ) : this(
        projectId = projectId,
        appId = context.applicationContext.packageName.trim(),
        appName = appName,
        appVersion = resolveAppVersion(context),
        callbackScheme = callbackScheme,
        theme = theme,
        themeTokens = themeTokens,
        logger = logger,
    )

    companion object {
        // Characters other than letters, digits, '-', '.' and '+' become '-'.
        fun defaultScheme(projectId: String): String {
            // Example: "My_App 1" lowercases to "my_app 1", then "_" and the space turn into "-",
            // giving "crossx-my-app-1"; non-ASCII letters and digits are kept.
            val sanitized = projectId.lowercase(Locale.ROOT).map { character ->
                if (character.isLetterOrDigit() || character == '-' || character == '.' || character == '+') {
                    character
                } else {
                    '-'
                }
            }.joinToString("")
            return "crossx-$sanitized"
        }

        internal fun resolveAppVersion(context: Context): String =
            runCatching {
                context.applicationContext.packageManager
                    .getPackageInfo(context.applicationContext.packageName, 0)
                    .versionName
                    .orEmpty()
            }.getOrDefault("")
    }
}
