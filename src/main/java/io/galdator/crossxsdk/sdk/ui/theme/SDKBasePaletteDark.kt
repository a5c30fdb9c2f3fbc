/*
 * Holds the fixed dark-mode base colors as ARGB values with the alpha byte first. They are a
 * near-black background and a gray scale made of white at rising opacity, so each step lightens
 * whatever surface sits beneath it.
 */
package io.galdator.crossxsdk.sdk.ui.theme

import androidx.compose.ui.graphics.Color

internal object SDKBasePaletteDark {
    // ── Static (identical in dark) ───────────────────────────────────────────
    val White               = Color(0xFFFFFFFF)
    val Green               = Color(0xFF019D92)
    val Red                 = Color(0xFFE70077)

    // ── Dark-mode Background ─────────────────────────────────────────────────
    val Bg = Color(0xFF121212)

    // ── Dark-mode Gray scale (white at increasing opacity) ───────────────────
    val Gray5   = Color(0x0DFFFFFF)   // rgba(255,255,255,0.05)
    val Gray10  = Color(0x1AFFFFFF)   // rgba(255,255,255,0.10)
    val Gray20  = Color(0x33FFFFFF)   // rgba(255,255,255,0.20)
    val Gray30  = Color(0x4DFFFFFF)   // rgba(255,255,255,0.30)
    val Gray50  = Color(0x80FFFFFF)   // rgba(255,255,255,0.50)
    val Gray70  = Color(0xB3FFFFFF)   // rgba(255,255,255,0.70)
    /**
     * Fully opaque, so this value equals White and the top of the scale is solid rather than
     * see-through.
     */
    val Gray100 = Color(0xFFFFFFFF)
}
