/*
 * Renders a 6 dp spacer followed by a 24 dp icon button that copies the completed transaction's
 * hash to the clipboard. invoke unpacks the composer and change flags and hands them to
 * renderContent. renderContent remembers the click handler and draws the button with
 * transactionCopyIconLambda as its content. copyToClipboard is the static body of that click
 * handler.
 */
package io.galdator.crossxsdk.sdk.ui.confirm.landscape;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.platform.ClipboardManager;
import androidx.compose.ui.text.AnnotatedString;
import androidx.compose.ui.unit.Dp;

import io.galdator.crossxsdk.sdk.ui.confirm.TransactionComplete;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CopyTransactionButton implements Function2 {
    /**
     * Both fields are captured by the remembered click lambda. A new instance of either one makes
     * the composer rebuild that lambda.
     */
    public final ClipboardManager clipboardManager;
    public final TransactionComplete transactionInfo;

    public CopyTransactionButton(ClipboardManager clipboardManager, TransactionComplete transactionInfo) {
        this.clipboardManager = clipboardManager;
        this.transactionInfo = transactionInfo;
    }

    /**
     * Writes txHashValue to the clipboard as AnnotatedString text. A null hash becomes the empty
     * string, so a tap then replaces the clipboard with empty text instead of failing.
     */
    public static final Unit copyToClipboard(ClipboardManager clipboardManager, TransactionComplete transactionInfo) {
        String transactionHash = transactionInfo.txHashValue;
        if (transactionHash == null) {
            transactionHash = "";
        }
        clipboardManager.setText(new AnnotatedString(transactionHash, null, null, 6, null));
        return Unit.INSTANCE;
    }

    public final void renderContent(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1247426364, changed, -1, "io.galdator.crossxsdk.sdk.ui.confirm.landscape.TransactionCompleteLandscapeModal.<anonymous>.<anonymous>.<anonymous> (TransactionCompleteLandscapeModal.kt:156)");
        }
        SpacerKt.Spacer(SizeKt.width_3ABfNKs(Modifier.Companion, Dp.constructor_impl(6)), composer, 6);
        composer.startReplaceGroup(-1491424419);
        // The non-short-circuit | makes both changedInstance calls always run, so each keeps its
        // own slot in the composition. With ||, a true first result would skip the second check.
        boolean invalid = composer.changedInstance(this.clipboardManager) | composer.changedInstance(this.transactionInfo);
        ClipboardManager clipboardManager = this.clipboardManager;
        TransactionComplete transactionInfo = this.transactionInfo;
        Object value = composer.rememberedValue();
        // The lambda is rebuilt only when a captured instance changed or nothing is remembered
        // yet. Otherwise IconButton receives the same onClick object across recompositions.
        if (invalid || value == Composer.Companion.getEmpty()) {
            value = (Function0) () -> copyToClipboard(clipboardManager, transactionInfo);
            composer.updateRememberedValue(value);
        }
        composer.endReplaceGroup();
        IconButtonKt.IconButton((Function0) value, SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl(24)), false, null, null, (Function2) TransactionCompleteLandscapeSingletons.transactionCopyIconLambda, composer, 196656, 28);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        renderContent((Composer) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }
}
