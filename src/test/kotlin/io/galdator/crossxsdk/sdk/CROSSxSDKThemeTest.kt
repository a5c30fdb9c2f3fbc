/*
 * applyTheme through an SDK built from the Application: each colour lands in its own palette slot,
 * a token override replaces its slot, and the mode is set.
 */
package io.galdator.crossxsdk.sdk

import androidx.compose.ui.graphics.Color
import io.galdator.crossxsdk.core.types.SDKColorOverrides
import io.galdator.crossxsdk.core.types.SDKConfig
import io.galdator.crossxsdk.core.types.SDKThemeMode
import io.galdator.crossxsdk.core.types.SDKThemeTokens
import io.galdator.crossxsdk.sdk.ui.theme.DarkColors
import io.galdator.crossxsdk.sdk.ui.theme.LightColors
import io.galdator.crossxsdk.sdk.ui.theme.ThemeState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CROSSxSDKThemeTest {
    @Test
    fun appliesTheColoursToTheirSlotsWithTheOverrides() {
        val config = SDKConfig(projectId = "test-project", appId = "io.galdator.test", appName = "Test")
        // Only the light primary is overridden, so every other slot checked below should keep its
        // LightColors or DarkColors default.
        CROSSxSDK(RuntimeEnvironment.getApplication(), config)
            .applyTheme(SDKThemeMode.Dark, SDKThemeTokens(light = SDKColorOverrides(primary = 0xFF0000FF)))

        // ThemeState is a Kotlin object, so these reads see what applyTheme wrote even though the
        // SDK instance is discarded.
        assertEquals(SDKThemeMode.Dark, ThemeState.themeMode)
        val light = ThemeState.lightPalette
        // The override's ARGB literal, wrapped in Color, must equal the light primary slot.
        assertEquals(Color(0xFF0000FF), light.primary)
        assertEquals(LightColors.Background, light.bg)
        assertEquals(LightColors.textIconPrimary, light.textIconPrimary)
        assertEquals(LightColors.Error, light.error)
        val dark = ThemeState.darkPalette
        // The override is under light only, so the dark primary keeps its default.
        assertEquals(DarkColors.Primary, dark.primary)
        assertEquals(DarkColors.Background, dark.bg)
        // Tertiary text is checked on dark to show each named colour reaches its own slot, not a
        // neighbour.
        assertEquals(DarkColors.textIconTertiary, dark.textIconTertiary)
    }
}
