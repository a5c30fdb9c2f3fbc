/*
 * Draws a sign-in sheet that warns about password setup: a header with a title and a close button,
 * a warning heading and body text, two items the user can check, and a confirm button. The caller
 * supplies all state, and the two MutableState flags are both read to draw the items and written
 * when an item is toggled, so the caller sees every change. When isScrollable is true, the notice
 * area takes the height left over and scrolls with the given ScrollState, while the button stays
 * below it.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor

import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own: lossChecked and supportChecked are the caller's MutableState objects,
 * held by reference.
 */
internal class PasswordSetupNoticeSheetContent(
  private val isScrollable: Boolean,
  private val onClose: () -> Unit,
  private val scrollState: ScrollState,
  private val scope: CoroutineScope,
  private val stepIndex: Int,
  private val onConfirm: () -> Unit,
  private val lossChecked: MutableState<Boolean>,
  private val supportChecked: MutableState<Boolean>,
  private val isButtonEnabled: Boolean,
) {
  /**
   * Reads lossChecked.value and supportChecked.value during composition, so toggling either flag
   * recomposes the items that show them.
   */
  @Composable
  fun Content() {
    Column(Modifier.fillMaxWidth()) {
      // The end padding is 12dp against 24dp at the start, so the 32dp close button sits nearer
      // the edge while the title lines up with the 24dp body inset below.
      Box(
          Modifier.fillMaxWidth()
              .padding(start = 24.dp, top = 12.dp, end = 12.dp, bottom = 12.dp),
          contentAlignment = Alignment.TopStart,
      ) {
        Text(
            stringResource(R.string.crossx_signin_password_notice_sheet_title),
            modifier = Modifier.align(Alignment.CenterStart),
            color = CrossColor.textIconPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 21.sp,
        )
        // Only forwards the tap to onClose; closing the sheet is left to the caller.
        IconButton(
            onClick = onClose,
            modifier = Modifier.align(Alignment.TopEnd).size(32.dp),
            content = PasswordSetupNoticeComposables.closeIconLambda,
        )
      }

      // Gets weight(1f) only when scrollable, so it fills the height the parent leaves; otherwise
      // it wraps its content.
      Column(
          Modifier.fillMaxWidth()
              .padding(top = 0.dp, start = 24.dp, end = 24.dp, bottom = 20.dp)
              .then(if (isScrollable) Modifier.weight(1f) else Modifier)
      ) {
        // Inside the weighted column, this takes all the height except the button's and scrolls
        // within it, so long notice text cannot push the button out of view.
        Column(
            Modifier.fillMaxWidth()
                .then(
                    if (isScrollable) Modifier.weight(1f).verticalScroll(scrollState)
                    else Modifier
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
          Column(
              Modifier.fillMaxWidth(),
              verticalArrangement = Arrangement.spacedBy(16.dp),
          ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
              Row(
                  Modifier.fillMaxWidth(),
                  horizontalArrangement = Arrangement.spacedBy(8.dp),
                  verticalAlignment = Alignment.CenterVertically,
              ) {
                NoticeAlertIcon()
                Text(
                    stringResource(R.string.crossx_signin_password_notice_title),
                    color = CrossColor.error,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 26.sp,
                )
              }
              Text(
                  stringResource(R.string.crossx_signin_password_notice_body),
                  color = CrossColor.textIconPrimary,
                  fontSize = 14.sp,
                  lineHeight = 20.sp,
              )
            }

            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
              // Each call flips the stored flag rather than setting a passed-in value, so two
              // quick calls leave it where it started.
              PasswordNoticeItem(
                  text = stringResource(R.string.crossx_signin_password_notice_item_loss),
                  checked = lossChecked.value,
                  onClick = { lossChecked.value = !lossChecked.value },
              )

              PasswordNoticeItem(
                  text = stringResource(R.string.crossx_signin_password_notice_item_support),
                  checked = supportChecked.value,
                  onClick = { supportChecked.value = !supportChecked.value },
              )
            }
          }
        }

        // The confirm button sits inside the padded column, below the scrollable notice.
        Button(
            onClick =
                remember(isScrollable, scrollState, scope, stepIndex, onConfirm) {
                  // The handler is rebuilt only when one of the five keys changes. The two check
                  // flags go in as MutableState objects, not as values, so later toggles change
                  // the same objects that the kept handler holds.
                  PasswordSetupConfirmClick(
                      onConfirm = onConfirm,
                      lossChecked = lossChecked,
                      supportChecked = supportChecked,
                      stepIndex = stepIndex,
                      isScrollable = isScrollable,
                      scrollState = scrollState,
                      scope = scope,
                  )
                },
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp).height(54.dp),
            shape = RoundedCornerShape(12.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = CrossColor.primary,
                    contentColor = CrossColor.onPrimary,
                ),
            content = PasswordNoticeButtonLabel(isButtonEnabled),
        )
      }
    }
  }
}
