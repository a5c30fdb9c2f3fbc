/*
 * Builds and attaches Compose views inside an Activity. createComposeView wraps a composable
 * lambda in a full-width ComposeView. awaitBottomSheet suspends with a continuation handed to
 * ShowBottomSheetRunnable on the main thread; launchAndAwait uses it for the provider chooser.
 * attachLifecycleOwners walks a view tree. The Activity's lifecycle, saved-state and ViewModel
 * owners are set on views because Compose looks them up in the view tree.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.suspendCancellableCoroutine

object ComposeViewHelper {

    @JvmStatic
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
                setViewTreeLifecycleOwner(it)
            }
            (activity as? androidx.savedstate.SavedStateRegistryOwner)?.let {
                setViewTreeSavedStateRegistryOwner(it)
            }
            (activity as? androidx.lifecycle.ViewModelStoreOwner)?.let {
                setViewTreeViewModelStoreOwner(it)
            }
            setContent { content(currentComposer, 0) }
        }
    }

    /** Shows the provider chooser sheet; resumes with the picked brand, or null when it is closed. */
    suspend fun launchAndAwait(activity: Activity): SignInBrand? =
        awaitBottomSheet(activity, true) { complete -> ProviderButtonsLambda.showProviderButtons(complete) }

    /**
     * Shows [content] in a bottom sheet through ShowBottomSheetRunnable and suspends until the
     * content calls its complete callback (with the result) or the sheet is cancelled (null).
     */
    suspend fun <T> awaitBottomSheet(
        activity: Activity,
        canceledOnTouchOutside: Boolean,
        content: @Composable (complete: (T?) -> Unit) -> Unit,
    ): T? = suspendCancellableCoroutine { c ->
        val dialogRef = AtomicReference<android.app.Dialog?>(null)
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        // On cancellation, the sheet held in dialogRef, if any, is dismissed on the main thread;
        // if nothing has been stored yet, nothing is dismissed.
        c.invokeOnCancellation(DismissOnErrorHandler(handler, dialogRef))
        // Showing is posted so it runs on the main thread even when the caller's coroutine is on
        // another thread.
        handler.post(ShowBottomSheetRunnable(activity, canceledOnTouchOutside, dialogRef, c, handler, sheetContent(content)))
    }

    /**
     * Sheet content that takes the complete callback, in the form ShowBottomSheetRunnable takes: the
     * Compose compiler already holds a composable lambda as a ComposableLambda.
     */
    fun <T> sheetContent(content: @Composable (complete: (T?) -> Unit) -> Unit): ComposableLambda =
        content as ComposableLambda

    /**
     * Sets the same owners as createComposeView on a view and, recursively, on every descendant.
     * Owners the Activity does not implement are skipped, and a null view is a no-op.
     */
    @JvmStatic
    fun attachLifecycleOwners(view: android.view.View?, activity: Activity) {
        if (view == null) return
        (activity as? androidx.lifecycle.LifecycleOwner)?.let {
            view.setViewTreeLifecycleOwner(it)
        }
        (activity as? androidx.savedstate.SavedStateRegistryOwner)?.let {
            view.setViewTreeSavedStateRegistryOwner(it)
        }
        (activity as? androidx.lifecycle.ViewModelStoreOwner)?.let {
            view.setViewTreeViewModelStoreOwner(it)
        }
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                attachLifecycleOwners(view.getChildAt(i), activity)
            }
        }
    }
}
