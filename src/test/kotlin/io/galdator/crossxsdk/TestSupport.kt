/*
 * What several Robolectric tests share: the Compose semantics of the dialog on top (its texts, and a
 * tap on a labelled control once it shows), a main-looper wait for what the stand-ins answer on other
 * threads, and a sign-in as a given user through the OAuth stand-in and the SDK's ID-token sign-in.
 */
package io.galdator.crossxsdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import io.galdator.crossxsdk.core.usecases.JwtSignInUseCase
import io.galdator.crossxsdk.sdk.internalapi.CrossxSdkContext
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Runs the main looper, while the stand-ins answer on other threads, until value gives non-null.
internal fun <T : Any> until(value: () -> T?): T {
    repeat(600) {
        value()?.let { return it }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    return value()!!
}

internal fun tap(label: String) {
    val node = until { nodes().firstOrNull { label in labels(it) && it.config.getOrNull(SemanticsActions.OnClick) != null } }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
}

internal fun texts(): List<String> = nodes().flatMap(::labels)

private fun labels(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

private fun nodes(): List<SemanticsNode> {
    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
    val root = composeRoot(dialog.window!!.decorView)?.semanticsOwner?.rootSemanticsNode ?: return emptyList()
    return generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten().toList()
}

private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

// Signs in as uid: the OAuth stand-in's exchange token goes through the SDK's ID-token sign-in.
internal suspend fun signIn(context: CrossxSdkContext, uid: String) {
    val page = URL("https://oauth.staging.example/google?redirectScheme=test&uid=$uid").openConnection() as HttpURLConnection
    page.instanceFollowRedirects = false
    val query = page.getHeaderField("Location").substringAfter('?').split('&').associate {
        it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }
    JwtSignInUseCase(context.crypto, context.storage, context.network, context.tokenStore, context.time, context.logger)
        .signInWithIdToken(query.getValue("auth_code"), uid, "google")
}
