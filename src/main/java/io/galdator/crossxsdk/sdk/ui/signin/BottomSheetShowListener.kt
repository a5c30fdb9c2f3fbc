/*
 * Adjusts a Material bottom sheet dialog as it is shown, so that Compose content inside can run
 * and the sheet appears as a fixed, fully expanded, borderless panel. Each relevant view, from the
 * window decor down to the sheet's container, is first passed to ComposeViewHelper with the
 * activity, and only then is the sheet restyled.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.app.Activity
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable

/**
 * Configures the Material BottomSheetDialog when shown: passes its views to
 * [ComposeViewHelper.attachLifecycleOwners], makes the sheet background transparent,
 * and keeps it expanded and non-draggable.
 */
class BottomSheetShowListener(
    private val dialog: BottomSheetDialog,
    private val activity: Activity
) : DialogInterface.OnShowListener {

    /**
     * The DialogInterface argument is not used; all work goes through the stored dialog.
     */
    override fun onShow(di: DialogInterface) {
        val sheetDialog = dialog

        // window can be null, and the null decorView is then passed on as it is.
        val decorView = sheetDialog.window?.decorView
        ComposeViewHelper.attachLifecycleOwners(decorView, activity)

        val contentView = sheetDialog.findViewById<View>(android.R.id.content)
        ComposeViewHelper.attachLifecycleOwners(contentView, activity)

        // If the sheet view is absent, the method returns here. The decor and content views have
        // already been handled, but no transparency or behavior change is applied.
        val bottomSheet = sheetDialog.findViewById<View>(
            R.id.design_bottom_sheet
        ) ?: return

        ComposeViewHelper.attachLifecycleOwners(bottomSheet, activity)
        ComposeViewHelper.attachLifecycleOwners(bottomSheet.parent as? View, activity)

        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
        (bottomSheet.background as? MaterialShapeDrawable)?.apply {
            fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
            elevation = 0f
            setStroke(0f, Color.TRANSPARENT)
        }

        (bottomSheet.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)

        // BottomSheetBehavior.from throws IllegalArgumentException when the view's layout params
        // carry no BottomSheetBehavior.
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // With skipCollapsed set, hiding does not stop at the collapsed state, and isDraggable
        // false means user drags cannot move the sheet.
        behavior.skipCollapsed = true
        behavior.isDraggable = false
    }
}
