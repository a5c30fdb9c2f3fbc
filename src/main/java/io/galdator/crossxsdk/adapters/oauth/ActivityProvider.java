/*
 * Lets adapters reach the current Activity and register or remove callbacks that run when an
 * Activity resumes. Listeners are passed as untyped Function1 values.
 */
package io.galdator.crossxsdk.adapters.oauth;

import android.app.Activity;

import kotlin.jvm.functions.Function1;

/**
 * Gives access to the current Activity and notifies listeners when an Activity resumes.
 */
public interface ActivityProvider {
    /**
     * Returns the currently active Activity.
     *
     * @return The current Activity.
     */
    Activity currentActivity();

    void addOnActivityResumedListener(Function1 listener);

    void removeOnActivityResumedListener(Function1 listener);
}
