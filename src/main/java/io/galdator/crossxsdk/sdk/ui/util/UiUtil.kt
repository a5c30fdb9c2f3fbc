/*
 * Decides whether the screen counts as wide landscape; the Composable and Activity overloads only
 * fetch a Configuration and pass it to the Configuration overload, which holds the rule.
 */
package io.galdator.crossxsdk.sdk.ui.util

import android.app.Activity
import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

internal object UiUtil {
    /**
     * Default threshold in dp, used by all three overloads.
     */
    const val LANDSCAPE_MIN_WIDTH_DP = 640

    /**
     * Checks if the current orientation is landscape and if the screen width meets a minimum threshold.
     *
     * @param minWidthDp The minimum screen width in dp to be considered "wide".
     * @return True if landscape and wide, false otherwise.
     */
    @Composable
    fun isLandscapeWithMinWidth(minWidthDp: Int = LANDSCAPE_MIN_WIDTH_DP): Boolean {
        // Reading LocalConfiguration makes callers recompose when orientation or width changes.
        val configuration = LocalConfiguration.current
        return isLandscapeWithMinWidth(configuration, minWidthDp)
    }

    fun isLandscapeWithMinWidth(
        configuration: Configuration,
        minWidthDp: Int = LANDSCAPE_MIN_WIDTH_DP,
    ): Boolean {
        // Both tests must pass; with the default 640, landscape at 600 dp gives false, and so does
        // portrait at 800 dp.
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            configuration.screenWidthDp >= minWidthDp
    }

    fun isLandscapeWithMinWidth(
        activity: Activity,
        minWidthDp: Int = LANDSCAPE_MIN_WIDTH_DP,
    ): Boolean {
        // Lets code outside composition apply the same rule.
        val configuration = activity.resources.configuration
        return isLandscapeWithMinWidth(configuration, minWidthDp)
    }

}
