/*
 * Adjusts the dialog once it is on screen. It stretches the window to full width with a height
 * fitted to the content, then re-attaches the activity's lifecycle owners to the decor view and to
 * the content view.
 */
package io.galdator.crossxsdk.sdk.ui.signin;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Window;

import androidx.activity.ComponentDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final ComponentDialog dialog;
    public final Activity activity;

    public DialogShowListener(ComponentDialog componentDialog, Activity activity) {
        this.dialog = componentDialog;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Window window = this.dialog.getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
            window.setLayout(-1, -2);
        }
        Window window2 = this.dialog.getWindow();
        // Repeats the attachment that DialogShowRunnable performs before show(), now that the
        // dialog is shown.
        ComposeViewHelper.attachLifecycleOwners(window2 != null ? window2.getDecorView() : null, this.activity);
        ComposeViewHelper.attachLifecycleOwners(this.dialog.findViewById(android.R.id.content), this.activity);
    }
}
