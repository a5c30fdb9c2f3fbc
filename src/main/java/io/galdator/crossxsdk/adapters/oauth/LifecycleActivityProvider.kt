/*
 * Tracks the Activity most recently created, started or resumed through lifecycle callbacks, which
 * are registered on construction, and notifies listeners on every resume. The reference is weak
 * and is cleared when that same Activity is destroyed. Because the holder lives in the companion
 * object, all instances share one current Activity.
 */
package io.galdator.crossxsdk.adapters.oauth

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicReference

public class LifecycleActivityProvider(
    application: Application,
) : ActivityProvider, Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write lets a listener remove itself during notification without disturbing the loop.
     */
    private val listeners = CopyOnWriteArraySet<(Activity) -> Unit>()

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun currentActivity(): Activity? = currentActivityRef.get()?.get()

    override fun addOnActivityResumedListener(listener: (Activity) -> Unit) {
        listeners.add(listener)
    }

    override fun removeOnActivityResumedListener(listener: (Activity) -> Unit) {
        listeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivityRef.set(WeakReference(activity))
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivityRef.set(WeakReference(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef.set(WeakReference(activity))
        listeners.forEach { it(activity) }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Identity comparison means that destroying an older Activity leaves a newer tracked one
        // in place.
        if (currentActivityRef.get()?.get() === activity) {
            currentActivityRef.set(null)
        }
    }

    companion object {
        private val currentActivityRef = AtomicReference<WeakReference<Activity>?>(null)
    }
}
