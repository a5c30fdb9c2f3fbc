/*
 * Drives ConfirmDialogCoordinator's dialogs on a Robolectric activity and reads and taps them
 * through the Compose semantics tree of the dialog's window. Each prompt starts in an Unconfined
 * coroutine so that it runs on the test thread at once, and the main looper is then idled so the
 * dialog composes. Results are read with getCompleted or getCompletionExceptionOrNull, which need
 * the Deferred to be finished, so every tap and cancel is followed by idle. The message dialog
 * should answer Confirm or Close. The send flow should go from approve to the work to the
 * completion screen and return its value, or fail with UserRejected when closed.
 */
package io.galdator.crossxsdk.sdk.ui.confirm

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import io.galdator.crossxsdk.core.types.CROSSxError
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConfirmDialogCoordinatorTest {
    /**
     * A ComponentActivity taken through its setup lifecycle, for the coordinator to show its
     * dialog on.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private val message = ConfirmUiRequest.SignatureRequestMessage(
        title = "Signature request", dappName = "Dapp", accountName = "Wallet",
        accountAddress = "0x1111111111111111111111111111111111111111", warningText = "Only sign what you trust",
        message = "hello world", cancelButtonText = "Cancel", confirmButtonText = "Confirm",
    )

    /**
     * Unconfined runs the block on the caller's thread up to its first suspension, so the dialog
     * is requested before idle runs; the Deferred stays pending until the dialog answers.
     */
    private fun <T> start(block: suspend CoroutineScope.() -> T): Deferred<T> =
        CoroutineScope(Dispatchers.Unconfined).async(block = block).also { idle() }

    /**
     * Advances the main looper 500 ms, which runs the queued messages and frames so that
     * composition and click handling settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Finds each Compose root (RootForTest) in the latest dialog's view tree, then flattens each
     * root's semantics tree depth first.
     */
    private fun nodes(): List<SemanticsNode> {
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return roots(ShadowDialog.getLatestDialog().window!!.decorView).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /**
     * A node without a Text property contributes an empty list instead of failing.
     */
    private fun texts() = nodes().flatMap { it.config.getOrElse(SemanticsProperties.Text) { emptyList() } }.map { it.text }

    private fun click(label: String) {
        // Takes the first node that has an OnClick action and a Text equal to label; first throws
        // when no node matches, so a missing button fails the test here.
        nodes().first { node ->
            SemanticsActions.OnClick in node.config &&
                node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == label }
        }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun signatureRequestShowsTheMessageAndReportsTheChoice() {
        val confirmed = start { ConfirmDialogCoordinator.show(activity, message) }
        assertTrue(texts().contains("hello world"))
        click("Confirm")
        assertEquals(ConfirmUiResult.Confirm, confirmed.getCompleted())

        val closed = start { ConfirmDialogCoordinator.show(activity, message) }
        // Cancelling the dialog, as a back press would, must resolve to Close rather than leave
        // the prompt pending.
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals(ConfirmUiResult.Close, closed.getCompleted())
    }

    @Test
    fun sendFlowRunsApproveThenCompleteAndClosingRejects() {
        val approve = ConfirmUiRequest.ApproveTransaction(
            title = "Approve", subtitle = "Dapp asks", toLabel = "To", toValue = "0x2222222222222222222222222222222222222222",
            networkLabel = "Network", networkValue = "Chain 1", feeLabel = "Fee", feeValue = "0.001 CROSS",
            fromValue = "0x1111...1111", amountValue = "1.5 CROSS", approveButtonText = "Approve",
        )
        val waiting = ConfirmUiRequest.TransactionWaiting("Sending", "Please wait")
        val complete = ConfirmUiRequest.TransactionComplete(
            title = "Done", items = emptyList(), totalLabel = "Total", totalValue = "1.501 CROSS", doneButtonText = "All done",
        )
        // The work returns the completion screen paired with "0xhash", and that second value is
        // what showSendFlow is expected to return after the done button.
        val sent = start { ConfirmDialogCoordinator.showSendFlow(activity, approve, waiting) { complete to "0xhash" } }
        assertTrue(texts().containsAll(listOf("0x2222222222222222222222222222222222222222", "1.5 CROSS", "0.001 CROSS")))
        click("Approve")
        // After Approve, the work has run and the completion screen with its total is shown.
        assertTrue(texts().contains("1.501 CROSS"))
        click("All done")
        assertEquals("0xhash", sent.getCompleted())

        val closed = start { ConfirmDialogCoordinator.showSendFlow(activity, approve, waiting) { complete to "0xhash" } }
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals(CROSSxError.UserRejected, closed.getCompletionExceptionOrNull())

        // Closed on the waiting screen: the approve work still running is stopped too.
        var approveStopped = false
        val closedWhileWaiting = start {
            ConfirmDialogCoordinator.showSendFlow<String>(activity, approve, waiting) {
                // The work suspends forever and sets approveStopped in finally, which runs only
                // when the work is cancelled.
                try { awaitCancellation() } finally { approveStopped = true }
            }
        }
        // Frames only as the clock moves: the waiting screen's spinner would run them forever.
        ShadowChoreographer.setPaused(true)
        // Starts the never-ending work, which leaves the waiting screen showing.
        click("Approve")
        assertTrue(texts().contains("Please wait"))
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertEquals(CROSSxError.UserRejected, closedWhileWaiting.getCompletionExceptionOrNull())
        assertTrue(approveStopped)
    }
}
