package io.galdator.crossxsdk.adapters.oauth

import android.app.Activity

/**
 * Provides the current foreground [Activity] for Activity-scoped integrations.
 *
 * CROSSxSDK calls [currentActivity] at the moment it needs to present UI (for example, to start an
 * embedded OAuth flow). If you return `null`, the SDK will fall back to an application context when
 * possible (which may behave differently than Activity context).
 */
fun interface ActivityProvider {
    /**
     * Returns the host Activity to present the sign-in flow from, or `null` if none is available.
     */
    fun currentActivity(): Activity?

    /** Registers a callback run each time an Activity resumes; providers that track none ignore it. */
    fun addOnActivityResumedListener(listener: (Activity) -> Unit) {}

    fun removeOnActivityResumedListener(listener: (Activity) -> Unit) {}
}
