/*
 * Builds and shows a Compose-backed dialog while a coroutine waits on the continuation. If the
 * activity is already finishing or destroyed, it resumes the coroutine with null and returns.
 * Otherwise it makes the window transparent and animated, installs the cancel and show listeners,
 * sets a ComposeView whose body is DialogContentFunction, attaches the activity's lifecycle
 * owners, stores the dialog in the shared reference and shows it. The dismiss tasks posted to the
 * handler use that shared AtomicReference to find the dialog they must close.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentDialog;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import io.galdator.crossxsdk.R;

import java.util.concurrent.atomic.AtomicReference;


import kotlinx.coroutines.CancellableContinuationImpl;

public final class DialogShowRunnable implements Runnable {
    public final Activity activity;
    public final boolean cancelable;
    public final AtomicReference<Dialog> dialogRef;
    public final CancellableContinuationImpl continuation;
    public final Handler handler;
    public final ComposableLambda contentLambda;

    public DialogShowRunnable(Activity activity, boolean z, AtomicReference<Dialog> atomicReference, CancellableContinuationImpl cancellableContinuationImpl, Handler handler, ComposableLambda composableLambda) {
        this.activity = activity;
        this.cancelable = z;
        this.dialogRef = atomicReference;
        this.continuation = cancellableContinuationImpl;
        this.handler = handler;
        this.contentLambda = composableLambda;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WindowManager.LayoutParams attributes;
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            // The activity is gone: finish with a null result and drop any dialog
            if (this.continuation.isActive()) {
                // Guarded by isActive, so a continuation that is already finished is left alone.
                // Result is an inline class, so a success holding null is passed as plain null.
                this.continuation.resumeWith(null);
                // This run has not stored a dialog yet, so the posted task can only close one left
                // in the reference earlier.
                this.handler.post(new DialogDismissTask(this.dialogRef));
            }
            return;
        }
        // The one-argument constructor leaves the theme id at its default.
        ComponentDialog componentDialog = new ComponentDialog(this.activity);
        Window window2 = componentDialog.getWindow();
        if (window2 != null) {
            // Color 0 is fully transparent, so only the Compose content shows and the default
            // window background does not.
            window2.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window window3 = componentDialog.getWindow();
        if (window3 != null) {
            Window window4 = componentDialog.getWindow();
            if (window4 == null || (attributes = window4.getAttributes()) == null) {
                attributes = null;
            } else {
                // Only the animation style is changed; the other window attributes are written
                // back unchanged.
                attributes.windowAnimations = R.style.CrossxDialogWindowAnimation;
            }
            window3.setAttributes(attributes);
        }
        // A back press always cancels, while an outside touch cancels only when cancelable is
        // true. Both routes end in DialogCancelListener.
        componentDialog.setCancelable(true);
        componentDialog.setCanceledOnTouchOutside(this.cancelable);
        componentDialog.setOnCancelListener(new DialogCancelListener(this.continuation, this.handler, this.dialogRef));
        componentDialog.setOnShowListener(new DialogShowListener(componentDialog, this.activity));
        // The ComposeView's content is created as a tracked lambda under the key 1958001090. It
        // carries the same continuation, handler and reference as the listeners.
        componentDialog.setContentView(ComposeViewHelper.createComposeView(this.activity, ComposableLambdaKt.composableLambdaInstance(1958001090, true, new DialogContentFunction(this.contentLambda, this.continuation, this.handler, this.dialogRef))));
        Window window5 = componentDialog.getWindow();
        // The lifecycle owners are attached before show(), so the views carry them when the dialog
        // first shows. DialogShowListener attaches them again afterwards.
        ComposeViewHelper.attachLifecycleOwners(window5 != null ? window5.getDecorView() : null, this.activity);
        ComposeViewHelper.attachLifecycleOwners(componentDialog.findViewById(android.R.id.content), this.activity);
        // The dialog is stored just before show(), so any dismiss task that runs from this point
        // finds and closes it.
        this.dialogRef.set(componentDialog);
        componentDialog.show();
    }
}
