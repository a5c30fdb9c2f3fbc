/*
 * Builds the confirmation modals for a request: a centered ComponentDialog or a Material
 * BottomSheetDialog, each hosting a ComposeView that renders either one fixed ConfirmUiRequest or
 * whatever a MutableState currently holds. Back presses and outside taps cancel the dialog, and
 * every cancel listener turns that into ModalAction.Close on the same callback the composable uses
 * for its own actions. A dialog window has its own view tree, so the activity's lifecycle,
 * saved-state and view-model owners are set on the ComposeView, on the window after
 * setContentView, and again when the dialog is shown. handleSendFlowResult maps each action to the
 * outcome of a suspended send flow, and failContinuation with the isActive checks keeps that
 * continuation from being resumed more than once.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.ComponentDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.NetworkError
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/**
 * Ignores the DialogInterface and reports any cancel (back press or outside tap) of the
 * single-request dialog as ModalAction.Close.
 */
private fun onCancelNotify(callback: (ModalAction) -> Unit, dialogInterface: DialogInterface) {
    callback(ModalAction.Close)
}

/**
 * Runs when the dialog appears: stretches the window to full width while its height wraps the
 * Compose content, then sets the activity owners again on the decor view and content tree so views
 * present at show time carry them.
 */
private fun onComponentDialogShow(dialog: ComponentDialog, activity: Activity, dialogInterface: DialogInterface) {
    dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
}

/**
 * Same Close mapping, used by the state-driven centered dialog.
 */
private fun onDismissNotify(callback: (ModalAction) -> Unit, dialogInterface: DialogInterface) {
    callback(ModalAction.Close)
}

/**
 * Same sizing and owner setup as onComponentDialogShow, used by the state-driven dialog.
 */
private fun onComponentDialogShowWide(dialog: ComponentDialog, activity: Activity, dialogInterface: DialogInterface) {
    dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
}

/**
 * Close mapping for the single-request bottom sheet.
 */
private fun onSheetDismissNotify(callback: (ModalAction) -> Unit, dialogInterface: DialogInterface) {
    callback(ModalAction.Close)
}

/**
 * Besides setting owners again, clears every layer Material draws around the sheet: the sheet
 * view's background, its MaterialShapeDrawable fill, elevation shadow and stroke, and the parent
 * container. Only the Compose content's own shape shows.
 */
private fun onBottomSheetShow(dialog: BottomSheetDialog, activity: Activity, dialogInterface: DialogInterface) {
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
    // design_bottom_sheet is the Material container that wraps the content view. If it is not
    // found, only the owner setup above happens.
    val bottomSheet =
        dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
    if (bottomSheet != null) {
        attachOwners(bottomSheet, activity)
        attachOwners(bottomSheet.parent as? View, activity)
        bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        val bottomSheetDrawable = bottomSheet.background as? com.google.android.material.shape.MaterialShapeDrawable
        if (bottomSheetDrawable != null) {
            bottomSheetDrawable.setFillColor(android.content.res.ColorStateList.valueOf(android.graphics.Color.TRANSPARENT))
            bottomSheetDrawable.elevation = 0f
            bottomSheetDrawable.setStroke(0f, android.graphics.Color.TRANSPARENT)
        }
        (bottomSheet.parent as? View)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Opens the sheet fully, skips the collapsed state and blocks dragging. The sheet can then
        // close only by back press or outside tap, which the cancel listener reports as Close.
        val behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(bottomSheet)
        behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        behavior.isDraggable = false
    }
}

/**
 * Close mapping for the state-driven bottom sheet.
 */
private fun onSheetCancelNotify(callback: (ModalAction) -> Unit, dialogInterface: DialogInterface) {
    callback(ModalAction.Close)
}

/**
 * Same styling and expanded, non-draggable behavior as onBottomSheetShow, used by the state-driven
 * sheet.
 */
private fun onBottomSheetShowDefault(dialog: BottomSheetDialog, activity: Activity, dialogInterface: DialogInterface) {
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
    val bottomSheet =
        dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
    if (bottomSheet != null) {
        attachOwners(bottomSheet, activity)
        attachOwners(bottomSheet.parent as? View, activity)
        bottomSheet.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        val bottomSheetDrawable = bottomSheet.background as? com.google.android.material.shape.MaterialShapeDrawable
        if (bottomSheetDrawable != null) {
            bottomSheetDrawable.setFillColor(android.content.res.ColorStateList.valueOf(android.graphics.Color.TRANSPARENT))
            bottomSheetDrawable.elevation = 0f
            bottomSheetDrawable.setStroke(0f, android.graphics.Color.TRANSPARENT)
        }
        (bottomSheet.parent as? View)?.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        val behavior = com.google.android.material.bottomsheet.BottomSheetBehavior.from(bottomSheet)
        behavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        behavior.isDraggable = false
    }
}

/**
 * Builds a centered dialog for one fixed request. The handler receives both the composable's
 * actions and Close on cancel. The transparent window background leaves all drawing to the Compose
 * content.
 */
internal fun createComponentDialog(
    activity: Activity,
    request: ConfirmUiRequest,
    handler: LandscapeResultHandler,
): ComponentDialog {
    val dialog = ComponentDialog(activity)
    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.setOnCancelListener { onCancelNotify(handler, it) }
    dialog.setOnShowListener { onComponentDialogShow(dialog, activity, it) }
    val composeView = createComposeView(
        activity = activity,
        request = request,
        callback = handler,
        type = ConfirmModalType.Dialog,
    )
    // Owners are set after setContentView so the recursion reaches the new ComposeView through the
    // content tree.
    dialog.setContentView(composeView)
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
    return dialog
}

/**
 * State-driven variant: the dialog stays open while the MutableState changes, so one window can
 * move from one request to the next. A null value leaves the window empty.
 */
internal fun createComponentDialogForState(
    activity: Activity,
    state: MutableState<ConfirmUiRequest?>,
    handler: SendFlowResultHandler,
): ComponentDialog {
    val dialog = ComponentDialog(activity)
    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.setOnCancelListener { onDismissNotify(handler, it) }
    dialog.setOnShowListener { onComponentDialogShowWide(dialog, activity, it) }
    val composeView = createComposeViewForState(
        activity = activity,
        state = state,
        callback = handler,
        type = ConfirmModalType.Dialog,
    )
    dialog.setContentView(composeView)
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
    return dialog
}

/**
 * Bottom-sheet counterpart of createComponentDialog. Its show listener is registered after
 * setContentView and applies the transparent, fully expanded sheet styling.
 */
internal fun createBottomSheetDialog(
    activity: Activity,
    request: ConfirmUiRequest,
    handler: PortraitResultHandler,
): BottomSheetDialog {
    val dialog = BottomSheetDialog(activity)
    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.setOnCancelListener { onSheetDismissNotify(handler, it) }
    val composeView = createComposeView(
        activity = activity,
        request = request,
        callback = handler,
        type = ConfirmModalType.BottomSheet,
    )
    dialog.setContentView(composeView)
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
    dialog.setOnShowListener { onBottomSheetShow(dialog, activity, it) }
    return dialog
}

/**
 * State-driven bottom sheet, wired like createComponentDialogForState but with the sheet styling
 * applied on show.
 */
internal fun createBottomSheetDialogForState(
    activity: Activity,
    state: MutableState<ConfirmUiRequest?>,
    handler: SendFlowSheetResultHandler,
): BottomSheetDialog {
    val dialog = BottomSheetDialog(activity)
    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.setCancelable(true)
    dialog.setCanceledOnTouchOutside(true)
    dialog.setOnCancelListener { onSheetCancelNotify(handler, it) }
    val composeView = createComposeViewForState(
        activity = activity,
        state = state,
        callback = handler,
        type = ConfirmModalType.BottomSheet,
    )
    dialog.setContentView(composeView)
    attachOwners(dialog.window?.decorView, activity)
    attachOwners(dialog.findViewById(android.R.id.content), activity)
    dialog.setOnShowListener { onBottomSheetShowDefault(dialog, activity, it) }
    return dialog
}

/**
 * Renders nothing for a null request. Landscape means width strictly greater than height in dp, so
 * 800x360 counts as landscape and a square screen does not.
 */
@Composable
private fun DialogContentHost(
    content: ConfirmUiRequest?,
    callback: (ModalAction) -> Unit,
    type: ConfirmModalType,
) {
    if (content != null) {
        val metrics = LocalConfiguration.current
        DialogContent(
            content = content,
            isLandscape = metrics.screenWidthDp > metrics.screenHeightDp,
            onAction = callback,
            type = type,
        )
    }
}

/**
 * Reading state.value during composition subscribes to it, so assigning a new request to the state
 * redraws the dialog in place.
 */
@Composable
private fun DialogStateHost(
    state: MutableState<ConfirmUiRequest?>,
    callback: (ModalAction) -> Unit,
    type: ConfirmModalType,
) {
    DialogContentHost(
        content = state.value,
        callback = callback,
        type = type,
    )
}

/**
 * Creates a full-size ComposeView for one fixed request. Each owner is set only when the activity
 * implements that interface, so a plain Activity leaves the view without them.
 */
internal fun createComposeView(
    activity: Activity,
    request: ConfirmUiRequest,
    callback: (ModalAction) -> Unit,
    type: ConfirmModalType,
): ComposeView {
    val composeView = ComposeView(activity)
    composeView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
    )
    if (activity is androidx.lifecycle.LifecycleOwner) {
        composeView.setViewTreeLifecycleOwner(activity)
    }
    if (activity is androidx.savedstate.SavedStateRegistryOwner) {
        composeView.setViewTreeSavedStateRegistryOwner(activity)
    }
    if (activity is androidx.lifecycle.ViewModelStoreOwner) {
        composeView.setViewTreeViewModelStoreOwner(activity)
    }
    composeView.setContent {
        DialogContentHost(
            content = request,
            callback = callback,
            type = type,
        )
    }
    return composeView
}

/**
 * Same setup as createComposeView, but the content comes from DialogStateHost and follows the
 * MutableState.
 */
internal fun createComposeViewForState(
    activity: Activity,
    state: MutableState<ConfirmUiRequest?>,
    callback: (ModalAction) -> Unit,
    type: ConfirmModalType,
): ComposeView {
    val composeView = ComposeView(activity)
    composeView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT,
    )
    if (activity is androidx.lifecycle.LifecycleOwner) {
        composeView.setViewTreeLifecycleOwner(activity)
    }
    if (activity is androidx.savedstate.SavedStateRegistryOwner) {
        composeView.setViewTreeSavedStateRegistryOwner(activity)
    }
    if (activity is androidx.lifecycle.ViewModelStoreOwner) {
        composeView.setViewTreeViewModelStoreOwner(activity)
    }
    composeView.setContent {
        DialogStateHost(
            state = state,
            callback = callback,
            type = type,
        )
    }
    return composeView
}

// Propagates the activity's lifecycle, saved-state and view-model owners to the whole view tree.
internal fun attachOwners(view: View?, activity: Activity) {
    // Null views, such as a missing content view, are skipped. The walk is depth-first over all
    // descendants and overwrites any owners those views already had.
    if (view == null) return
    if (activity is androidx.lifecycle.LifecycleOwner) {
        view.setViewTreeLifecycleOwner(activity)
    }
    if (activity is androidx.savedstate.SavedStateRegistryOwner) {
        view.setViewTreeSavedStateRegistryOwner(activity)
    }
    if (activity is androidx.lifecycle.ViewModelStoreOwner) {
        view.setViewTreeViewModelStoreOwner(activity)
    }
    if (view is ViewGroup) {
        for (index in 0 until view.childCount) {
            attachOwners(view.getChildAt(index), activity)
        }
    }
}

// Routes a modal action according to the step of the send flow that is currently shown.
internal fun handleSendFlowResult(
    stateRef: AtomicReference<MutableState<ConfirmUiRequest?>?>,
    approvalInFlight: Ref.BooleanRef,
    transactionWaitingModal: TransactionWaiting,
    scope: CoroutineScope,
    finalResult: Ref.ObjectRef<Any?>,
    continuation: CancellableContinuation<Any?>,
    handler: Handler,
    dialogRef: AtomicReference<Dialog?>,
    callback: (ModalAction) -> Unit,
    action: ModalAction,
) {
    // The step currently shown decides the outcome. A null reference or null value falls through
    // to the last branch, where only Close does anything.
    when (val content = stateRef.get()?.value) {
        is ApproveTransaction -> {
            // Any action other than Approve, including the Close sent on cancel, rejects the flow
            // with UserRejected.
            when (action) {
                ModalAction.Approve -> {
                    // approvalInFlight makes Approve act once, so repeated taps while the first
                    // approval runs are ignored.
                    if (!approvalInFlight.element) {
                        approvalInFlight.element = true
                        // Queues a ConfirmStateSetter holding stateRef and transactionWaitingModal
                        // on the handler, then launches PostResultSuspendLambda in scope with the
                        // continuation, finalResult and dialogRef.
                        handler.post(
                            ConfirmStateSetter(
                                stateRef = stateRef,
                                requestId = transactionWaitingModal,
                            )
                        )
                        scope.launch(
                            block = PostResultSuspendLambda(
                                callback = callback,
                                finalResult = finalResult,
                                handler = handler,
                                stateRef = stateRef,
                                continuation = continuation,
                                dialogRef = dialogRef,
                            )
                        )
                    }
                }

                else -> failContinuation(
                    continuation = continuation,
                    handler = handler,
                    dialogRef = dialogRef,
                    error = CROSSxError.UserRejected,
                )
            }
        }

        is TransactionWaiting -> {
            // While waiting, only Close ends the flow, as UserRejected; other actions are ignored.
            when (action) {
                ModalAction.Close -> failContinuation(
                    continuation = continuation,
                    handler = handler,
                    dialogRef = dialogRef,
                    error = CROSSxError.UserRejected,
                )

                else -> {}
            }
        }

        is TransactionComplete -> {
            // Done and Close both finish the flow with finalResult. A missing value fails with
            // DecodingFailed, and a second Done finds the continuation inactive and does nothing.
            when (action) {
                ModalAction.Done, ModalAction.Close -> {
                    val value = finalResult.element
                    if (value == null) {
                        failContinuation(
                            continuation = continuation,
                            handler = handler,
                            dialogRef = dialogRef,
                            error = NetworkError.DecodingFailed("Send flow completion value missing"),
                        )
                    } else if (continuation.isActive) {
                        // Resumes first; the dismissal is posted and runs later on the handler's
                        // thread.
                        continuation.resume(value)
                        handler.post(dismissAction(dialogRef))
                    }
                }

                else -> {}
            }
        }

        else -> when (action) {
            // Covers the other request types and an empty state: Close rejects, and other actions
            // are ignored.
            ModalAction.Close -> failContinuation(
                continuation = continuation,
                handler = handler,
                dialogRef = dialogRef,
                error = CROSSxError.UserRejected,
            )

            else -> {}
        }
    }
}

/**
 * Completes the flow with an error at most once. The isActive check turns later calls into no-ops,
 * because a continuation that has already been resumed must not be resumed again. Only the first
 * call posts a dismissal.
 */
internal fun failContinuation(
    continuation: CancellableContinuation<*>,
    handler: Handler,
    dialogRef: AtomicReference<Dialog?>,
    error: Throwable,
) {
    if (!continuation.isActive) return
    continuation.resumeWithException(error)
    handler.post(dismissAction(dialogRef))
}
