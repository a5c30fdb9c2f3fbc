/*
 * Shows a confirmation UI as a centered dialog or a bottom sheet and turns the user's choice into
 * the result of a suspending call. show builds one window for a single request and resumes with
 * the first ConfirmUiResult it gets. showSendFlow keeps one window open while a shared
 * MutableState moves from approve to waiting to complete, running onApprove in between, and
 * resumes with the value onApprove produced. Both post window creation to the main Looper, keep
 * the window in an AtomicReference so completion and cancellation can dismiss it, and ignore
 * results once the continuation is no longer active. The create helpers wrap a ComposeView in a
 * ComponentDialog or BottomSheetDialog and set the activity's lifecycle, saved-state and ViewModel
 * owners on the window's view tree, both before and after the window is shown.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import io.galdator.crossxsdk.sdk.ui.util.UiUtil

/**
 * Holds no state of its own; every piece of per-call state lives in the locals of show and
 * showSendFlow, so concurrent calls do not share anything.
 */
internal object ConfirmDialogCoordinator {
    /**
     * Suspends until the user answers one request. The mode returned by presentationForRequest
     * decides which window type is built.
     */
    suspend fun show(
        activity: Activity,
        request: ConfirmUiRequest,
    ): ConfirmUiResult = suspendCancellableCoroutine { cont ->
        val dialogRef = AtomicReference<Dialog?>(null)
        // Window creation and dismissal must run on the main thread, while the caller may be on
        // any dispatcher, so every UI step goes through this Handler.
        val handler = Handler(Looper.getMainLooper())

        // The cancellation handler can run on any thread, so dismissal is posted. getAndSet(null)
        // means only one of this path and complete ever calls dismiss on the window.
        cont.invokeOnCancellation {
            handler.post {
                dialogRef.getAndSet(null)?.dismiss()
            }
        }

        // The window is built inside this posted runnable, so dialogRef stays null until the main
        // thread reaches it.
        handler.post {
            // The first result wins. After resume, or after cancellation, isActive is false and
            // later results are dropped. For example, an Approve tap followed by a cancel from a
            // back press yields only Approve.
            fun complete(result: ConfirmUiResult) {
                if (!cont.isActive) return
                cont.resume(result)
                // Dismissal is posted after resume, so the window closes in a later main-thread
                // message and not while the click callback is still running.
                handler.post { dialogRef.getAndSet(null)?.dismiss() }
            }

            val dialog: Dialog = when (presentationForRequest(activity)) {
                ConfirmPresentationMode.Dialog -> createDialog(
                    activity = activity,
                    request = request,
                    onResult = ::complete,
                )

                ConfirmPresentationMode.BottomSheet -> createBottomSheet(
                    activity = activity,
                    request = request,
                    onResult = ::complete,
                )
            }
            // The window is stored before show() so that a result or cancellation arriving from
            // then on can find it and dismiss it.
            dialogRef.set(dialog)
            dialog.show()
        }
    }

    /**
     * Runs approve, waiting and complete screens in one window. Suspends until the complete screen
     * is closed, the user cancels, or onApprove throws.
     */
    suspend fun <T> showSendFlow(
        activity: Activity,
        approveRequest: ConfirmUiRequest.ApproveTransaction,
        waitingRequest: ConfirmUiRequest.TransactionWaiting,
        onApprove: suspend () -> Pair<ConfirmUiRequest.TransactionComplete, T>,
    ): T = suspendCancellableCoroutine { cont ->
        val dialogRef = AtomicReference<Dialog?>(null)
        // Shared between the main-thread setup and handleUiResult. It stays null until the posted
        // setup runs. Because Handler messages run in order, an updateRequest posted later always
        // finds it set.
        val requestStateRef = AtomicReference<MutableState<ConfirmUiRequest>?>(null)
        val handler = Handler(Looper.getMainLooper())
        // Main.immediate runs onApprove on the main thread without an extra dispatch when the
        // caller is already there. The scope is cancelled from the cancellation handler and when
        // the waiting screen is closed.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        // Holds the T from onApprove until the complete screen reports Done or Close. Its element
        // starts out null.
        val completionValue = Ref.ObjectRef<T>()
        // Prevents a second Approve from launching onApprove again while the first run is still in
        // progress.
        val approveStarted = Ref.BooleanRef()

        fun dismissDialog() {
            handler.post { dialogRef.getAndSet(null)?.dismiss() }
        }

        // fail and succeed both resume at most once because of the isActive guard. Each then posts
        // a dismissal of the window.
        fun fail(error: Throwable) {
            if (!cont.isActive) return
            cont.resumeWithException(error)
            dismissDialog()
        }

        fun succeed(value: T) {
            if (!cont.isActive) return
            cont.resume(value)
            dismissDialog()
        }

        // Posted so that the MutableState is written on the main thread, which triggers
        // recomposition of the shared content.
        fun updateRequest(request: ConfirmUiRequest) {
            handler.post { requestStateRef.get()?.value = request }
        }

        // The meaning of a result depends on which screen is showing, so this switches on the
        // current state rather than on the result.
        fun handleUiResult(result: ConfirmUiResult) {
            when (requestStateRef.get()?.value) {
                is ConfirmUiRequest.ApproveTransaction -> {
                    // On the approve screen, any result other than Approve cancels the flow. For
                    // example, Close from the dialog's cancel listener ends in UserRejected.
                    if (result != ConfirmUiResult.Approve) {
                        fail(CROSSxError.UserRejected)
                        return
                    }
                    // updateRequest is only posted, so the state still reads ApproveTransaction
                    // until that message runs. A quick second Approve would reach this point, and
                    // this flag makes it return.
                    if (approveStarted.element) return
                    approveStarted.element = true
                    updateRequest(waitingRequest)

                    // runCatching also catches the CancellationException raised when the scope is
                    // cancelled. fail then finds the continuation inactive and does nothing.
                    scope.launch {
                        runCatching { onApprove() }
                            .onSuccess { (request, value) ->
                                completionValue.element = value
                                // completionValue is set before the state changes, so the complete
                                // screen cannot report Done before the value exists.
                                updateRequest(request)
                            }
                            .onFailure { fail(it) }
                    }
                }

                is ConfirmUiRequest.TransactionWaiting -> {
                    // While waiting, only Close counts: it cancels the flow and then the launched
                    // onApprove, whose own failure then finds the continuation inactive.
                    if (result == ConfirmUiResult.Close) {
                        fail(CROSSxError.UserRejected)
                        scope.cancel()
                    }
                }

                is ConfirmUiRequest.TransactionComplete -> {
                    // The transaction has already finished at this point, so both Done and Close
                    // deliver success rather than a cancellation.
                    if (result == ConfirmUiResult.Done || result == ConfirmUiResult.Close) {
                        val value = completionValue.element
                        // Because element starts as null, a T that onApprove returned as null
                        // looks the same as an unset value and ends in this same error.
                        if (value == null) {
                            fail(NetworkError.DecodingFailed("Send flow completion value missing"))
                        } else {
                            succeed(value)
                        }
                    }
                }

                else -> {
                    // Covers any other request type and the null state before setup; on those,
                    // only Close has an effect.
                    if (result == ConfirmUiResult.Close) {
                        fail(CROSSxError.UserRejected)
                    }
                }
            }
        }

        // Cancelling the scope stops an onApprove that is still running, and the window is then
        // dismissed on the main thread.
        cont.invokeOnCancellation {
            scope.cancel()
            dismissDialog()
        }

        handler.post {
            // The state is created on the main thread and published before the window is built, so
            // handleUiResult can read it as soon as any callback fires.
            val requestState = mutableStateOf<ConfirmUiRequest>(approveRequest)
            requestStateRef.set(requestState)

            // The window type is fixed when the flow starts. The waiting and complete
            // screens render in that same window.
            val dialog: Dialog = when (presentationForRequest(activity)) {
                ConfirmPresentationMode.Dialog -> createDialog(
                    activity = activity,
                    requestState = requestState,
                    onResult = ::handleUiResult,
                )

                ConfirmPresentationMode.BottomSheet -> createBottomSheet(
                    activity = activity,
                    requestState = requestState,
                    onResult = ::handleUiResult,
                )
            }

            dialogRef.set(dialog)
            dialog.show()
        }
    }

    /**
     * A wide landscape screen (landscape and at least 640dp wide) gets the centered dialog, any
     * other screen the bottom sheet.
     */
    private fun presentationForRequest(activity: Activity): ConfirmPresentationMode {
        val configuration = activity.resources.configuration
        val isWideScreen = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            configuration.screenWidthDp >= UiUtil.LANDSCAPE_MIN_WIDTH_DP
        return if (isWideScreen) ConfirmPresentationMode.Dialog else ConfirmPresentationMode.BottomSheet
    }

    /**
     * Builds a centered dialog for a single, fixed request. Its content never changes after
     * creation.
     */
    private fun createDialog(
        activity: Activity,
        request: ConfirmUiRequest,
        onResult: (ConfirmUiResult) -> Unit,
    ): ComponentDialog {
        // `ComponentDialog` provides the lifecycle owners that Compose relies on.
        val dialog = ComponentDialog(activity)

        // The transparent window background lets the Compose content draw its own card shape.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(android.graphics.Color.TRANSPARENT)
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The cancel listener fires on a back press or an outside tap, not on a programmatic
        // dismiss(), so the coordinator's own dismissal never feeds a Close back into the flow.
        dialog.setOnCancelListener { onResult(ConfirmUiResult.Close) }
        dialog.setOnShowListener {
            // Stretch the dialog to full width and wrap its height.
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )

            // Ensure owners are installed after the dialog content/view hierarchy exists.
            dialog.window?.decorView?.let { installOwners(it, activity) }
            dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }
        }

        val content = createComposeView(
            activity = activity,
            request = request,
            onResult = onResult,
            presentationMode = ConfirmPresentationMode.Dialog,
        )
        // The owners set on the ComposeView travel with it into the dialog. The calls below then
        // cover the decor view and content frame it now sits in.
        dialog.setContentView(content)

        // Also install owners immediately (some lifecycle owners resolve via DecorView view-tree owners).
        dialog.window?.decorView?.let { installOwners(it, activity) }
        dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }
        return dialog
    }

    /**
     * Same as the other createDialog, but the content reads a MutableState, so one dialog
     * re-renders as showSendFlow advances through its screens.
     */
    private fun createDialog(
        activity: Activity,
        requestState: MutableState<ConfirmUiRequest>,
        onResult: (ConfirmUiResult) -> Unit,
    ): ComponentDialog {
        val dialog = ComponentDialog(activity)

        dialog.window?.setBackgroundDrawable(
            ColorDrawable(android.graphics.Color.TRANSPARENT)
        )
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener { onResult(ConfirmUiResult.Close) }
        dialog.setOnShowListener {
            dialog.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            )

            dialog.window?.decorView?.let { installOwners(it, activity) }
            dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }
        }

        val content = createComposeView(
            activity = activity,
            requestState = requestState,
            onResult = onResult,
            presentationMode = ConfirmPresentationMode.Dialog,
        )
        dialog.setContentView(content)

        dialog.window?.decorView?.let { installOwners(it, activity) }
        dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }
        return dialog
    }

    /**
     * Builds a Material bottom sheet for a single, fixed request. The Compose content draws the
     * visible card.
     */
    private fun createBottomSheet(
        activity: Activity,
        request: ConfirmUiRequest,
        onResult: (ConfirmUiResult) -> Unit,
    ): BottomSheetDialog {
        val dialog = BottomSheetDialog(activity)

        // Keep the outer container fully transparent; we render a custom card from Compose.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener { onResult(ConfirmUiResult.Close) }

        val content = createComposeView(
            activity = activity,
            request = request,
            onResult = onResult,
            presentationMode = ConfirmPresentationMode.BottomSheet,
        )
        // setContentView wraps the ComposeView inside Material's sheet container, which is only
        // looked up by id once the dialog is shown.
        dialog.setContentView(content)

        // Install owners early so any early Compose usage has access.
        dialog.window?.decorView?.let { installOwners(it, activity) }
        dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }

        dialog.setOnShowListener {
            // Reinstall owners once the dialog window hierarchy exists.
            dialog.window?.decorView?.let { installOwners(it, activity) }
            dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }

            // design_bottom_sheet is Material's own sheet container id. When it is not found, the
            // owners and layout settings above are all the sheet gets.
            val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (sheet != null) {
                // Install owners on the actual sheet + its parent.
                installOwners(sheet, activity)
                // The parent may not be a View. installOwners returns early on null, so no
                // separate check is needed.
                installOwners(sheet.parent as? View, activity)

                // Clear Material's default sheet surface so only the Compose content is visible.
                sheet.setBackgroundColor(Color.TRANSPARENT)
                (sheet.background as? MaterialShapeDrawable)?.apply {
                    fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
                    elevation = 0f
                    setStroke(0f, Color.TRANSPARENT)
                }
                // Paint the sheet's parent transparent as well.
                (sheet.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

                // BottomSheetBehavior.from requires the view to carry a BottomSheetBehavior, which
                // Material's container sets.
                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Open fully expanded and skip the collapsed state.
                behavior.skipCollapsed = true
            }
        }

        return dialog
    }

    /**
     * Same as the other createBottomSheet, but driven by a MutableState, so the same sheet shows
     * each step of the send flow.
     */
    private fun createBottomSheet(
        activity: Activity,
        requestState: MutableState<ConfirmUiRequest>,
        onResult: (ConfirmUiResult) -> Unit,
    ): BottomSheetDialog {
        val dialog = BottomSheetDialog(activity)

        dialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener { onResult(ConfirmUiResult.Close) }

        val content = createComposeView(
            activity = activity,
            requestState = requestState,
            onResult = onResult,
            presentationMode = ConfirmPresentationMode.BottomSheet,
        )
        dialog.setContentView(content)

        dialog.window?.decorView?.let { installOwners(it, activity) }
        dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }

        dialog.setOnShowListener {
            dialog.window?.decorView?.let { installOwners(it, activity) }
            dialog.findViewById<View>(android.R.id.content)?.let { installOwners(it, activity) }

            val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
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

                val behavior = BottomSheetBehavior.from(sheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }

        return dialog
    }

    /**
     * Builds the Compose content for a fixed request. The activity's owners are set on the view
     * itself before setContent, so composition can find them even before the view is attached.
     */
    private fun createComposeView(
        activity: Activity,
        request: ConfirmUiRequest,
        onResult: (ConfirmUiResult) -> Unit,
        presentationMode: ConfirmPresentationMode,
    ): ComposeView {
        val composeView = ComposeView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            (activity as? LifecycleOwner)?.let { setViewTreeLifecycleOwner(it) }
            (activity as? SavedStateRegistryOwner)?.let { setViewTreeSavedStateRegistryOwner(it) }
            (activity as? ViewModelStoreOwner)?.let { setViewTreeViewModelStoreOwner(it) }
            setContent {
                // The color scheme is re-evaluated on each composition, so it follows a system
                // dark-mode change while the window is open.
                val colorScheme = if (androidx.compose.foundation.isSystemInDarkTheme()) {
                    androidx.compose.material3.darkColorScheme()
                } else {
                    androidx.compose.material3.lightColorScheme()
                }

                MaterialTheme(colorScheme = colorScheme) {
                    val isDark = androidx.compose.foundation.isSystemInDarkTheme()
                    // The container color is chosen once per composition.
                    val container = ConfirmUiTokens.sheetContainerColor(isDark)
                    when (presentationMode) {
                        ConfirmPresentationMode.Dialog -> {
                            // The window is reached through the view's parent. If that parent does
                            // not provide one, the dim setting is simply skipped.
                            val window = (LocalView.current.parent as? DialogWindowProvider)?.window
                            window?.setDimAmount(ConfirmUiTokens.DialogScrimAlpha)
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = androidx.compose.ui.graphics.Color.Transparent,
                            ) {
                                ConfirmSheetHost(
                                    request = request,
                                    onResult = onResult,
                                )
                            }
                        }

                        ConfirmPresentationMode.BottomSheet -> {
                            // Make the outer window transparent, then render the sheet from Compose.
                            val window = (LocalView.current.parent as? DialogWindowProvider)?.window
                            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                            // Dim is turned off here, while the Dialog branch uses
                            // DialogScrimAlpha, so the sheet's backdrop is left to the Compose
                            // content.
                            window?.setDimAmount(0f)
                            // The window is anchored to the bottom center and uses the platform's
                            // input-method animation.
                            window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                            window?.setWindowAnimations(android.R.style.Animation_InputMethod)

                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = androidx.compose.ui.graphics.Color.Transparent,
                            ) {
                                ConfirmSheetContainer(
                                    request = request,
                                    presentationMode = presentationMode,
                                    containerColor = container,
                                    onResult = onResult,
                                )
                            }
                        }
                    }
                }
            }
        }
        return composeView
    }

    /**
     * The MutableState version: the host composables receive the state itself and recompose
     * whenever showSendFlow writes a new request.
     */
    private fun createComposeView(
        activity: Activity,
        requestState: MutableState<ConfirmUiRequest>,
        onResult: (ConfirmUiResult) -> Unit,
        presentationMode: ConfirmPresentationMode,
    ): ComposeView {
        val composeView = ComposeView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            (activity as? LifecycleOwner)?.let { setViewTreeLifecycleOwner(it) }
            (activity as? SavedStateRegistryOwner)?.let { setViewTreeSavedStateRegistryOwner(it) }
            (activity as? ViewModelStoreOwner)?.let { setViewTreeViewModelStoreOwner(it) }
            setContent {
                val colorScheme = if (androidx.compose.foundation.isSystemInDarkTheme()) {
                    androidx.compose.material3.darkColorScheme()
                } else {
                    androidx.compose.material3.lightColorScheme()
                }

                MaterialTheme(colorScheme = colorScheme) {
                    when (presentationMode) {
                        ConfirmPresentationMode.Dialog -> {
                            val window = (LocalView.current.parent as? DialogWindowProvider)?.window
                            window?.setDimAmount(ConfirmUiTokens.DialogScrimAlpha)
                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = androidx.compose.ui.graphics.Color.Transparent,
                            ) {
                                ConfirmHost(
                                    requestState = requestState,
                                    onResult = onResult,
                                )
                            }
                        }

                        ConfirmPresentationMode.BottomSheet -> {
                            val window = (LocalView.current.parent as? DialogWindowProvider)?.window
                            window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                            window?.setDimAmount(0f)
                            window?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                            window?.setWindowAnimations(android.R.style.Animation_InputMethod)

                            Surface(
                                modifier = Modifier.fillMaxSize(),
                                color = androidx.compose.ui.graphics.Color.Transparent,
                            ) {
                                val isDark = androidx.compose.foundation.isSystemInDarkTheme()
                                val container = ConfirmUiTokens.sheetContainerColor(isDark)

                                ConfirmSheetContainer(
                                    requestStateData = requestState,
                                    presentationMode = presentationMode,
                                    containerColor = container,
                                    onResult = onResult,
                                )
                            }
                        }
                    }
                }
            }
        }
        return composeView
    }

    // Sets the activity's view-tree owners on the view and all of its descendants.
    private fun installOwners(view: View?, activity: Activity) {
        // The null check lets callers pass the result of a cast such as sheet.parent as? View
        // directly.
        if (view == null) return
        (activity as? LifecycleOwner)?.let { view.setViewTreeLifecycleOwner(it) }
        (activity as? SavedStateRegistryOwner)?.let { view.setViewTreeSavedStateRegistryOwner(it) }
        (activity as? ViewModelStoreOwner)?.let { view.setViewTreeViewModelStoreOwner(it) }

        // Depth-first recursion over all children. A tree added after this call does not get the
        // owners, which is why the create helpers call this again in their show listeners.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                installOwners(view.getChildAt(i), activity)
            }
        }
    }
}
