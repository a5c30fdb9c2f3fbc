/*
 * Lets lists of map entries be sorted into key order.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

// Orders map entries by their string keys.
public final class EntryKeyComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object t2, Object t3) {
        // Keys are cast to String, so a non-String key throws ClassCastException; compareValues
        // puts a null key before any non-null key.
        return ComparisonsKt.compareValues((String) ((Map.Entry) t2).getKey(), (String) ((Map.Entry) t3).getKey());
    }
}
