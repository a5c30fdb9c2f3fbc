/*
 * Shows a bottom-sheet notice where the user must acknowledge two risk statements before the
 * confirm button enables. Each statement row sets its own remembered flag when tapped, and the
 * button's enabled state is recomputed from both flags on every recomposition. While either flag
 * is false, a scroll-down button advances the statement list by a fixed 92dp step through
 * ScrollByStepLambda. In landscape the sheet's height is fixed, so the middle list scrolls inside
 * the remaining space. Closing and confirming are only forwarded to the caller's callbacks.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import android.content.res.Configuration
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.galdator.crossxsdk.R
import io.galdator.crossxsdk.sdk.ui.theme.CrossColor as CrossColors

@Composable
fun PasswordSetupNoticeSheet(
	onCloseClick: () -> Unit,
	onConfirmClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// Nothing here ever sets either flag back to false, so a second tap on an item does not undo
	// its acknowledgement.
	var lossChecked by remember { mutableStateOf(false) }
	var supportChecked by remember { mutableStateOf(false) }
	val isButtonEnabled = lossChecked && supportChecked
	val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
	val scrollState = rememberScrollState()
	val coroutineScope = rememberCoroutineScope()
	// The step is rounded to whole pixels for the current density, because ScrollByStepLambda
	// takes an Int delta. For example, 92dp at density 3.0 gives 276 px.
	val stepPx = with(LocalDensity.current) { 92.dp.roundToPx() }

	// The 320dp landscape height is fixed, so the weighted scroll column below absorbs any
	// shortfall. In portrait the height wraps the content.
	val surfaceModifier = if (isLandscape) {
		modifier
			.fillMaxWidth()
			.height(320.dp)
	} else {
		modifier.fillMaxWidth()
	}

	Surface(
		modifier = surfaceModifier,
		shape = RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp),
		color = CrossColors.bg,
	) {
		// Only the start side of this value is read below, and it is applied to both horizontal
		// sides. It is zero in portrait.
		val padding = if (isLandscape) {
			PaddingValues(horizontal = 16.dp)
		} else {
			PaddingValues()
		}
		// The second positional padding argument is the vertical padding, giving 20dp at the top
		// and bottom.
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.padding(horizontal = padding.calculateStartPadding(LocalLayoutDirection.current), 20.dp),
			verticalArrangement = Arrangement.spacedBy(20.dp),
		) {
			Column(
				verticalArrangement = Arrangement.spacedBy(20.dp),
				modifier = Modifier
			) {
				// The title's weight fills the free width, which pushes the close button to the
				// end of the row.
				Row(
					modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
					horizontalArrangement = Arrangement.SpaceBetween,
					verticalAlignment = Alignment.CenterVertically,
				) {
					Box(
						modifier = Modifier
							.size(24.dp)
							.background(Color(0xFF97A3B2), RoundedCornerShape(999.dp)),
						contentAlignment = Alignment.Center,
					) {
						NoticeAlertIcon()
					}
					Text(
						text = "Password Setup Needed",
						color = CrossColors.textIconPrimary,
						fontSize = 20.sp,
						lineHeight = 24.sp,
						fontWeight = FontWeight.SemiBold,
						modifier = Modifier.weight(1f),
					)
					// The sheet does not dismiss itself; it only calls the supplied callback.
					IconButton(
						onClick = onCloseClick,
						modifier = Modifier.size(28.dp),
					) {
						Image(painter = painterResource(id = R.drawable.ic_close), contentDescription = "Close", modifier = Modifier.fillMaxSize())
					}
				}
			}

			Text(
				text = "You haven't set a password. Setting one is highly recommended.",
				color = CrossColors.textIconPrimary,
				fontSize = 14.sp,
				lineHeight = 20.sp,
				modifier = Modifier.fillMaxWidth(),
			)

			// A weight with fill = false lets this column take at most the leftover height and
			// shrink to its content when that is smaller. verticalScroll then scrolls any
			// overflow.
			Column(
				modifier = Modifier
					.fillMaxWidth()
					.verticalScroll(scrollState)
					.weight(if (isLandscape) 1f else 1f, fill = false),
				verticalArrangement = Arrangement.spacedBy(12.dp),
			) {
				PasswordNoticeItem(
					text = "Losing access to your email, device, or passkey may prevent recovery.",
					checked = lossChecked,
					onClick = { lossChecked = true },
				)
				PasswordNoticeItem(
					text = "Support cannot recover accounts without a password or passkey.",
					checked = supportChecked,
					onClick = { supportChecked = true },
				)
				// The scroll button sits inside the scrolling column, so it moves with the items.
				// It disappears once both items are checked.
				if (!isButtonEnabled) {
					Row(
						modifier = Modifier.fillMaxWidth(),
						horizontalArrangement = Arrangement.Center,
					) {
						// A new ScrollByStepLambda is built on each recomposition from the current
						// state, step and scope. Each tap moves one step further, stopping at
						// maxValue.
						IconButton(
							onClick = ScrollByStepLambda(scrollState, stepPx, coroutineScope),
							modifier = Modifier
								.size(28.dp)
								.border(1.dp, Color(0xFFD7E0E9), RoundedCornerShape(8.dp)),
							colors = IconButtonDefaults.iconButtonColors(containerColor = CrossColors.bg),
						) {
							Image(painter = painterResource(id = R.drawable.ic_scroll_down), contentDescription = "Scroll down", modifier = Modifier.size(12.dp))
						}
					}
				}
			}

			// The button stays disabled until both items are checked, and confirmation handling
			// belongs to the caller.
			Button(
				onClick = onConfirmClick,
				enabled = isButtonEnabled,
				modifier = Modifier
					.fillMaxWidth()
					.height(54.dp),
				shape = RoundedCornerShape(12.dp),
				colors = ButtonDefaults.buttonColors(containerColor = CrossColors.surfaceDefault, disabledContainerColor = CrossColors.surfaceDefault),
			) {
				Text("Confirm", color = CrossColors.textIconPrimary, fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold)
			}
		}
	}
}

/**
 * The row is stateless: the caller owns checked and updates it in onClick. Because clickable comes
 * before padding, the padded area is part of the tap target.
 */
@Composable
fun PasswordNoticeItem(text: String, checked: Boolean, onClick: () -> Unit) {
	Row(
		modifier = Modifier
			.fillMaxWidth()
			.background(CrossColors.surfaceDefault, RoundedCornerShape(12.dp))
			.clickable(onClick = onClick)
			.padding(horizontal = 16.dp, vertical = 16.dp),
		horizontalArrangement = Arrangement.spacedBy(12.dp),
		verticalAlignment = Alignment.CenterVertically,
	) {
		NoticeCheckIcon(checked = checked)
		Text(
			text = text,
			color = CrossColors.textIconPrimary,
			fontSize = 14.sp,
			lineHeight = 20.sp,
			modifier = Modifier.fillMaxWidth(),
		)
	}
}

/**
 * The alert badge is drawn from a filled circle and a bold text glyph rather than an image
 * resource.
 */
@Composable
fun NoticeAlertIcon() {
	Box(
		modifier = Modifier
			.size(24.dp)
			.background(CrossColors.error, RoundedCornerShape(999.dp)),
		contentAlignment = Alignment.Center,
	) {
		Text(
			text = "!",
			color = CrossColors.onPrimary,
			fontSize = 16.sp,
			lineHeight = 16.sp,
			fontWeight = FontWeight.Bold,
		)
	}
}

/**
 * Draws a 20dp filled circle that is primary when checked and subtle otherwise, with a tick
 * stroked on top only when checked.
 */
@Composable
fun NoticeCheckIcon(checked: Boolean) {
	val circleColor = if (checked) CrossColors.primary else CrossColors.surfaceSubtle
	val checkColor = CrossColors.onPrimary
	Canvas(modifier = Modifier.size(20.dp)) {
		// A radius of half the smaller dimension keeps the circle inside the square canvas.
		drawCircle(color = circleColor, radius = size.minDimension / 2f)
		if (checked) {
			// Tick points are fractions of the canvas size. At 40px (20dp at density 2) they land
			// at (10.4, 21.6), (17.6, 28) and (30.4, 14.4).
			val path = Path().apply {
				moveTo(size.width * 0.26f, size.height * 0.54f)
				lineTo(size.width * 0.44f, size.height * 0.7f)
				lineTo(size.width * 0.76f, size.height * 0.36f)
			}
			// The stroke width is converted from 1.8dp to pixels inside the draw scope, so it
			// scales with density, and round caps soften the tick's ends.
			drawPath(
				path = path,
				color = checkColor,
				style = Stroke(width = 1.8.dp.toPx(), cap = StrokeCap.Round),
			)
		}
	}
}
