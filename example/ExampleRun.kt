/*
 * Runs ExampleActivity under Robolectric against the stand-ins of stubs/ (mvn -B test -Dtest=ExampleRun)
 * and plays the user's and the browser's part: it follows the browser intent to the OAuth stand-in,
 * hands its redirect to the activity as a deep link, sets the new wallet's password in the sheets and
 * taps the dialogs' buttons. The activity prints each result; a failed step fails the run.
 */
package io.galdator.crossxsdk.example

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val screen = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        // The browser: the OAuth page signs in example-user and redirects to the callback scheme.
        val browser = until { shadowOf(screen.get()).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        val page = URL("${browser.data}&uid=example-user").openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))))
        // The user: acknowledges the notice and types the new password twice, then confirms the
        // message and approves the transaction.
        tap("Losing access to your email, device, or passkey may prevent recovery.")
        tap("Support cannot recover accounts without a password or passkey.")
        tap("Confirm")
        repeat(2) { "135792".forEach { tap(it.toString()) } }
        until { "Hello from the example".takeIf { it in texts() } }
        tap("Confirm")
        tap("Approve")
        tap("All done")
        val steps = until { screen.get().steps.takeIf { it.isCompleted } }
        assertFalse(steps.isCancelled)
        screen.pause().stop().destroy()
    }

    // Runs the main looper, while the stand-ins answer on other threads, until value gives non-null.
    private fun <T : Any> until(value: () -> T?): T {
        repeat(600) {
            value()?.let { return it }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return value()!!
    }

    private fun tap(label: String) {
        val node = until { nodes().firstOrNull { label in labels(it) && it.config.getOrNull(SemanticsActions.OnClick) != null } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun texts(): List<String> = nodes().flatMap(::labels)

    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    // The semantics nodes of the dialog or sheet on screen.
    private fun nodes(): List<SemanticsNode> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }
        val top = root(dialog.window!!.decorView)?.semanticsOwner?.rootSemanticsNode ?: return emptyList()
        return generateSequence(listOf(top)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
    }
}
