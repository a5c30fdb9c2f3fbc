/*
 * Holds the fixed light-mode base colors as ARGB values and mirrors the dark set. The background
 * is white, and the gray scale uses the dark background's near-black at rising opacity, so each
 * step darkens the surface below it.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import androidx.compose.ui.graphics.Color

internal object SDKBasePaletteLight {
    // ── Static (identical in light) ──────────────────────────────────────────
    val White               = Color(0xFFFFFFFF)
    val Green               = Color(0xFF019D92)
    val Red                 = Color(0xFFE70077)

    // ── Light-mode Background ────────────────────────────────────────────────
    val Bg = Color(0xFFFFFFFF)

    // ── Light-mode Gray scale (dark gray at increasing opacity) ──────────────
    val Gray5   = Color(0x0D121212)   // rgba(18,18,18,0.05)
    val Gray10  = Color(0x1A121212)   // rgba(18,18,18,0.10)
    val Gray20  = Color(0x33121212)   // rgba(18,18,18,0.20)
    val Gray30  = Color(0x4D121212)   // rgba(18,18,18,0.30)
    val Gray50  = Color(0x80121212)   // rgba(18,18,18,0.50)
    val Gray70  = Color(0xB3121212)   // rgba(18,18,18,0.70)
    /**
     * Fully opaque, so this value equals SDKBasePaletteDark.Bg, the dark theme's background.
     */
    val Gray100 = Color(0xFF121212)
}
