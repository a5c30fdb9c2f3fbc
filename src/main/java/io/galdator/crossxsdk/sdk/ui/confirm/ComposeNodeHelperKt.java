/*
 * Helper for emitting a Compose UI layout node: it applies the node's measure policy and resolved
 * composition locals through Updater.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;

import kotlin.jvm.functions.Function2;

public abstract class ComposeNodeHelperKt {
    // Sets the measure policy and composition locals on the node and returns the key-hash setter.
    public static Function2 updateComposeNode(ComposeUiNode.Companion updateComposeNode, Composer composer, MeasurePolicy measurePolicy, Composer localsComposer, CompositionLocalMap map) {
        // Each set goes through Updater, which runs the node setter only when the node is being
        // inserted or the value differs from the stored one.
        Updater.set_impl(composer, measurePolicy, updateComposeNode.getSetMeasurePolicy());
        Updater.set_impl(localsComposer, map, updateComposeNode.getSetResolvedCompositionLocals());
        // The key-hash setter is returned rather than applied, so the caller must still invoke it
        // with the composite key hash.
        return updateComposeNode.getSetCompositeKeyHash();
    }
}
