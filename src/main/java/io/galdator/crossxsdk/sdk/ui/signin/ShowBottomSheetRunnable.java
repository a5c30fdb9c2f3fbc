/*
 * Builds and shows the sign-in bottom sheet. If the activity is already finishing or destroyed, it
 * resumes the waiting continuation with null instead. A cancel goes through CancelDialogListener
 * and the Compose content through BottomSheetContent; both share this runnable's continuation,
 * handler and dialog reference. The dialog is stored in that reference just before it is shown, so
 * the dismiss runnables posted later can find and clear it.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.concurrent.atomic.AtomicReference;


import kotlinx.coroutines.CancellableContinuation;

public final class ShowBottomSheetRunnable implements Runnable {
    public final Activity activity;
    public final boolean canceledOnTouchOutside;
    public final AtomicReference dialogRef;
    public final CancellableContinuation continuation;
    public final Handler handler;
    public final ComposableLambda content;

    public ShowBottomSheetRunnable(Activity activity, boolean z, AtomicReference atomicReference, CancellableContinuation cancellableContinuation, Handler handler, ComposableLambda composableLambda) {
        this.activity = activity;
        this.canceledOnTouchOutside = z;
        this.dialogRef = atomicReference;
        this.continuation = cancellableContinuation;
        this.handler = handler;
        this.content = composableLambda;
    }

    @Override
    public final void run() {
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            // The activity is gone: resume with null and drop any dialog that is still held.
            CancellableContinuation cancellableContinuation = this.continuation;
            Handler handler = this.handler;
            AtomicReference atomicReference = this.dialogRef;
            if (cancellableContinuation.isActive()) {
                // Result is an inline class, so a success holding null is passed as plain null.
                cancellableContinuation.resumeWith(null);
                handler.post(new DismissAtomicDialogRunnable(atomicReference));
                return;
            }
            // Nothing is done when the continuation is no longer active.
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this.activity);
        Window window = dialog.getWindow();
        if (window != null) {
            // Color 0 is fully transparent, so the window draws no background of its own behind
            // the Compose content.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setCancelable(true);
        // Back presses always cancel the sheet. A tap outside cancels it only when
        // canceledOnTouchOutside was passed as true.
        dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        dialog.setOnCancelListener(new CancelDialogListener(this.continuation, this.handler, this.dialogRef));
        View composeView = ComposeViewHelper.createComposeView(this.activity, ComposableLambdaKt.composableLambdaInstance(-905463673, true, new BottomSheetContent(this.content, this.continuation, this.handler, this.dialogRef)));
        dialog.setContentView(composeView);
        Window window2 = dialog.getWindow();
        // decorView is null when the dialog has no window, and it is passed to the helper as is.
        View decorView = window2 != null ? window2.getDecorView() : null;
        ComposeViewHelper.attachLifecycleOwners(decorView, this.activity);
        View contentView = dialog.findViewById(16908290);
        ComposeViewHelper.attachLifecycleOwners(contentView, this.activity);
        dialog.setOnShowListener(new BottomSheetShowListener(dialog, this.activity));
        // The dialog is stored before show(), so a cancel or dismiss runnable that runs after this
        // point finds it and clears it.
        this.dialogRef.set(dialog);
        dialog.show();
    }
}
