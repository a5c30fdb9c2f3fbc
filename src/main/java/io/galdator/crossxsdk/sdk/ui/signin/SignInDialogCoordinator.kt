/*
 * Shows the sign-in prompts as modal dialogs and suspends the caller until the user picks
 * something or the dialog goes away. Each public function hands Compose content to showBottomSheet
 * or showDialog. These wrap a suspendCancellableCoroutine, build the dialog on the main thread and
 * give the content a complete callback, and also a fail callback in showDialog. Every completion
 * path resumes the continuation at most once, guarded by isActive, then posts dismissal of the
 * dialog kept in an AtomicReference; coroutine cancellation posts the same dismissal. The
 * activity's lifecycle, saved-state and view-model owners are attached across the dialog's
 * separate view tree so the Compose content can find them.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import io.galdator.crossxsdk.R
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds no state of its own: every call creates its own handler and dialog reference, so each
 * suspended call owns exactly one dialog.
 */
internal object SignInDialogCoordinator {
    /**
     * Resumes with the tapped option's choice, or null when the sheet is dismissed, canceled or
     * the activity is already finishing.
     */
    suspend fun show(activity: Activity): SignInProviderChoice? {
        return showBottomSheet(activity) { complete: (SignInProviderChoice?) -> Unit ->
            ProviderButtonsLambda.showProviderButtons(complete)
        }
    }

    /**
     * Resumes with Recover or Skip, or null on dismissal.
     */
    suspend fun showWalletFound(activity: Activity): WalletFoundAction? {
        return showBottomSheet(activity) { complete: (WalletFoundAction?) -> Unit ->
            RecoveryOptionsLambda.showRecoveryOptions(complete)
        }
    }

    /**
     * Resumes with the four-digit PIN as entered (checking it is left to the caller), or null on
     * dismissal.
     */
    suspend fun showRecoverPin(activity: Activity): String? {
        return showBottomSheet(activity) { complete: (String?) -> Unit ->
            RecoverPinDialogContent { null }.showRecoverPin(complete)
        }
    }

    /**
     * Uses showDialog rather than the sheet because it needs fail: an exception from
     * onAddWalletClick ends the whole call by throwing that exception to the caller.
     */
    suspend fun showConnectedWalletSelection(
        activity: Activity,
        wallets: List<ConnectedWalletOption>,
        onAddWalletClick: suspend (List<ConnectedWalletOption>) -> List<ConnectedWalletOption>,
    ): ConnectedWalletSelectionResult? {
        // Select carries the tapped option's address and index; onCancel resumes with null.
        return showDialog(activity) { complete, fail ->
            var walletItems by remember { mutableStateOf(wallets) }
            var scrollToBottom by remember { mutableStateOf(false) }
            // Checked before launching an add and also passed to the dialog, so the content can
            // reflect a pending add.
            var isAddingWallet by remember { mutableStateOf(false) }
            // This scope belongs to the composition, so a pending add is cancelled when the
            // dialog's content leaves composition.
            val scope = rememberCoroutineScope()

            ConnectedWalletSelectionDialog(
                wallets = walletItems,
                onWalletSelected = { option ->
                    complete(ConnectedWalletSelectionResult.Select(option.address, option.index))
                },
                onAddWalletClick = {
                    if (!isAddingWallet) {
                        scope.launch {
                            isAddingWallet = true
                            // The current list goes in and the returned list replaces it;
                            // runCatching turns any thrown error into the failure branch instead
                            // of letting it escape the coroutine.
                            runCatching { onAddWalletClick(walletItems) }
                                .onSuccess { updatedWallets ->
                                    walletItems = updatedWallets
                                    // Becomes true after the first successful add and is not reset
                                    // in this function.
                                    scrollToBottom = true
                                }
                                .onFailure { error ->
                                    fail(error)
                                }
                            // Reached after either branch, because runCatching never rethrows.
                            isAddingWallet = false
                        }
                    }
                },
                onCloseClick = { complete(null) },
                isNewWalletAdded = scrollToBottom,
                isAddingWallet = isAddingWallet,
            )
        }
    }

    private suspend fun <T> showBottomSheet(
        activity: Activity,
        content: @Composable (complete: (T?) -> Unit) -> Unit,
    ): T? {
        // The suspension ends only through completeBottomSheet or cancellation of the calling
        // coroutine.
        return suspendCancellableCoroutine { cont ->
            val dialogRef = AtomicReference<Dialog?>(null)
            // All dialog work is posted to the main looper, whatever thread the caller resumes on.
            val handler = Handler(Looper.getMainLooper())

            // Cancellation may arrive on any thread, so dismissal is posted to the main thread;
            // getAndSet(null) lets only one of the competing paths dismiss the dialog.
            cont.invokeOnCancellation {
                handler.post {
                    dialogRef.getAndSet(null)?.dismiss()
                }
            }

            // If the caller is cancelled after this post is queued, the cancellation post queues
            // behind it, so the dialog is created and shown, then dismissed by the next message.
            handler.post {
                // A finishing or destroyed activity cannot host a new window, so the call resumes
                // with null without showing anything.
                if (activity.isFinishing || activity.isDestroyed) {
                    completeBottomSheet(cont, handler, dialogRef, null)
                    return@post
                }

                val dialog = BottomSheetDialog(activity).apply {
                    // A transparent window background leaves only what the Compose content draws
                    // visible.
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)
                    // Back press and outside touches cancel the dialog, which resumes with null.
                    setOnCancelListener {
                        completeBottomSheet(cont, handler, dialogRef, null)
                    }
                }
                val composeView = createComposeView(activity) {
                    // Keyed on objects that never change for this dialog, so the same callback
                    // instance survives recompositions.
                    val complete = remember(cont, handler, dialogRef) {
                        { value: T? -> completeBottomSheet(cont, handler, dialogRef, value) }
                    }
                    content(complete)
                }
                dialog.setContentView(composeView)
                // Owners are attached now and again in the show listener, covering the views that
                // exist at each point.
                installOwners(dialog.window?.decorView, activity)
                installOwners(dialog.findViewById<View>(android.R.id.content), activity)
                dialog.setOnShowListener {
                    installOwners(dialog.window?.decorView, activity)
                    installOwners(dialog.findViewById<View>(android.R.id.content), activity)
                    // The Material sheet container and its parent get transparent backgrounds, and
                    // the shape drawable loses fill, elevation and stroke.
                    val sheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                    if (sheet != null) {
                        installOwners(sheet, activity)
                        installOwners(sheet.parent as? View, activity)
                        sheet.setBackgroundColor(Color.TRANSPARENT)
                        (sheet.background as? MaterialShapeDrawable)?.apply {
                            fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
                            elevation = 0f
                            setStroke(0f, Color.TRANSPARENT)
                        }
                        (sheet.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
                        // Opens fully expanded, and skipCollapsed makes a downward drag hide the
                        // sheet instead of stopping at a peek height.
                        val behavior = BottomSheetBehavior.from(sheet)
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                        behavior.skipCollapsed = true
                    }
                }
                // Stored before show so that completion or cancellation during showing can find
                // and dismiss it.
                dialogRef.set(dialog)
                dialog.show()
            }
        }
    }

    private suspend fun <T> showDialog(
        activity: Activity,
        content: @Composable (complete: (T?) -> Unit, fail: (Throwable) -> Unit) -> Unit,
    ): T? {
        return suspendCancellableCoroutine { cont ->
            val dialogRef = AtomicReference<Dialog?>(null)
            val handler = Handler(Looper.getMainLooper())

            cont.invokeOnCancellation {
                handler.post {
                    dialogRef.getAndSet(null)?.dismiss()
                }
            }

            handler.post {
                if (activity.isFinishing || activity.isDestroyed) {
                    completeDialog(cont, handler, dialogRef, null)
                    return@post
                }

                val dialog = ComponentDialog(activity).apply {
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Swaps in the window animation from the SDK's resources.
                    window?.attributes = window?.attributes?.apply {
                        windowAnimations = R.style.CrossxDialogWindowAnimation
                    }
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)
                    setOnCancelListener {
                        completeDialog(cont, handler, dialogRef, null)
                    }
                    setOnShowListener {
                        // The window takes the full width and only as much height as the content
                        // needs.
                        window?.setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                        )
                        installOwners(window?.decorView, activity)
                        installOwners(findViewById<View>(android.R.id.content), activity)
                    }
                }
                val composeView = createComposeView(activity) {
                    val complete = remember(cont, handler, dialogRef) {
                        { value: T? -> completeDialog(cont, handler, dialogRef, value) }
                    }
                    // Lets the content end the suspension with an exception; it follows the same
                    // once-only and dismissal rules as complete.
                    val fail = remember(cont, handler, dialogRef) {
                        { error: Throwable -> failDialog(cont, handler, dialogRef, error) }
                    }
                    content(complete, fail)
                }
                dialog.setContentView(composeView)
                installOwners(dialog.window?.decorView, activity)
                installOwners(dialog.findViewById<View>(android.R.id.content), activity)
                dialogRef.set(dialog)
                dialog.show()
            }
        }
    }

    private fun createComposeView(
        activity: Activity,
        content: @Composable () -> Unit,
    ): ComposeView {
        // Width matches the parent and height wraps the content; the activity's owners are set on
        // the view itself before setContent.
        return ComposeView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            (activity as? LifecycleOwner)?.let { setViewTreeLifecycleOwner(it) }
            (activity as? SavedStateRegistryOwner)?.let { setViewTreeSavedStateRegistryOwner(it) }
            (activity as? ViewModelStoreOwner)?.let { setViewTreeViewModelStoreOwner(it) }
            setContent(content)
        }
    }

    // Dialog windows have their own view tree, so the activity's owners are attached to every view in it
    private fun installOwners(view: View?, activity: Activity) {
        // Null views are skipped; otherwise the owners are set and the walk recurses into every
        // descendant.
        view ?: return
        (activity as? LifecycleOwner)?.let { view.setViewTreeLifecycleOwner(it) }
        (activity as? SavedStateRegistryOwner)?.let { view.setViewTreeSavedStateRegistryOwner(it) }
        (activity as? ViewModelStoreOwner)?.let { view.setViewTreeViewModelStoreOwner(it) }
        if (view is android.view.ViewGroup) {
            for (index in 0 until view.childCount) {
                installOwners(view.getChildAt(index), activity)
            }
        }
    }

    private fun <T> completeBottomSheet(
        cont: CancellableContinuation<T>,
        handler: Handler,
        dialogRef: AtomicReference<Dialog?>,
        result: T,
    ) {
        // The first of a tap, a cancel or a cancellation wins; any later call, such as a second
        // tap, returns here instead of resuming twice, which would throw.
        if (!cont.isActive) return
        // The caller is resumed first; the dismissal is posted, so it runs after the current
        // callback returns.
        cont.resume(result)
        handler.post {
            dialogRef.getAndSet(null)?.dismiss()
        }
    }

    /**
     * Behaves the same as completeBottomSheet, for the plain dialog.
     */
    private fun <T> completeDialog(
        cont: CancellableContinuation<T>,
        handler: Handler,
        dialogRef: AtomicReference<Dialog?>,
        result: T,
    ) {
        if (!cont.isActive) return
        cont.resume(result)
        handler.post {
            dialogRef.getAndSet(null)?.dismiss()
        }
    }

    private fun <T> failDialog(
        cont: CancellableContinuation<T>,
        handler: Handler,
        dialogRef: AtomicReference<Dialog?>,
        error: Throwable,
    ) {
        // Same guard as the completion helpers; resumeWithException makes the suspended showDialog
        // call throw error in the caller.
        if (!cont.isActive) return
        cont.resumeWithException(error)
        handler.post {
            dialogRef.getAndSet(null)?.dismiss()
        }
    }
}
