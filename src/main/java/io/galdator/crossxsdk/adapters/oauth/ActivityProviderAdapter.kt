/*
 * Forwards every ActivityProvider call to the activityProvider of the wrapped OAuthAdapter,
 * reading that property again on each call rather than caching it once.
 */
package io.galdator.crossxsdk.adapters.oauth

import android.app.Activity
import io.galdator.crossxwebkit.ActivityProvider

/** Bridges [OAuthAdapter.activityProvider] to the webkit [ActivityProvider] interface. */
class ActivityProviderAdapter(
    private val delegate: OAuthAdapter,
) : ActivityProvider {
    override fun currentActivity(): Activity? = delegate.activityProvider.currentActivity()

    override fun addOnActivityResumedListener(listener: (Activity) -> Unit) {
        delegate.activityProvider.addOnActivityResumedListener(listener)
    }

    override fun removeOnActivityResumedListener(listener: (Activity) -> Unit) {
        delegate.activityProvider.removeOnActivityResumedListener(listener)
    }
}
