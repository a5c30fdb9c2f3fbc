/*
 * Builds and attaches Compose views inside an Activity. createComposeView wraps a composable
 * lambda in a full-width ComposeView. launchAndAwait suspends with a continuation handed to
 * showBottomSheet on the main thread. attachLifecycleOwners walks a view tree. The Activity's
 * lifecycle, saved-state and ViewModel owners are set on views because Compose looks them up in
 * the view tree.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Activity
import androidx.compose.runtime.currentComposer
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.suspendCancellableCoroutine

object ComposeViewHelper {

    fun createComposeView(
        activity: Activity,
        content: androidx.compose.runtime.internal.ComposableLambda
    ): androidx.compose.ui.platform.ComposeView {
        return androidx.compose.ui.platform.ComposeView(activity).apply {
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            )
            (activity as? androidx.lifecycle.LifecycleOwner)?.let {
                androidx.lifecycle.ViewTreeLifecycleOwner.set(this, it)
            }
            (activity as? androidx.savedstate.SavedStateRegistryOwner)?.let {
                androidx.savedstate.ViewTreeSavedStateRegistryOwner.set(this, it)
            }
            (activity as? androidx.lifecycle.ViewModelStoreOwner)?.let {
                androidx.lifecycle.ViewTreeViewModelStoreOwner.set(this, it)
            }
            setContent { content(currentComposer, 0) }
        }
    }

    suspend fun launchAndAwait(activity: Activity): Any? = suspendCancellableCoroutine { c ->
        val viewRef = AtomicReference<android.view.View?>(null)
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        // On cancellation, the view held in viewRef, if any, is detached from its parent on the
        // main thread; if nothing has been stored yet, nothing is removed.
        c.invokeOnCancellation { handler.post { (viewRef.get()?.parent as? android.view.ViewGroup)?.removeView(viewRef.get()) } }
        // Showing is posted so it runs on the main thread even when the caller's coroutine is on
        // another thread.
        handler.post { showBottomSheet(activity, true, viewRef, c, handler, SignInComposables.sheetContent) }
    }

    /**
     * Sets the same owners as createComposeView on a view and, recursively, on every descendant.
     * Owners the Activity does not implement are skipped, and a null view is a no-op.
     */
    fun attachLifecycleOwners(view: android.view.View?, activity: Activity) {
        if (view == null) return
        (activity as? androidx.lifecycle.LifecycleOwner)?.let {
            androidx.lifecycle.ViewTreeLifecycleOwner.set(view, it)
        }
        (activity as? androidx.savedstate.SavedStateRegistryOwner)?.let {
            androidx.savedstate.ViewTreeSavedStateRegistryOwner.set(view, it)
        }
        (activity as? androidx.lifecycle.ViewModelStoreOwner)?.let {
            androidx.lifecycle.ViewTreeViewModelStoreOwner.set(view, it)
        }
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                attachLifecycleOwners(view.getChildAt(i), activity)
            }
        }
    }
}
