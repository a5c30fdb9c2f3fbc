/*
 * Runs one load cycle over shared Compose state: it flags loading, passes the current list to
 * fetchData, and writes the outcome back to the state holders that the UI reads.
 */
package io.galdator.crossxsdk.sdk.ui.signin

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches items based on the current list and, on success, replaces the list and
 * sets [isArrayEnd]. Failures of the fetch are passed to [onError].
 * [loading] is true while the fetch runs.
 */
class LoadItemsLambda(
    private val loading: MutableState<Boolean>,
    private val fetchData: suspend (List<Any?>?) -> List<Any?>,
    private val data: MutableState<List<Any?>>,
    private val isArrayEnd: MutableState<Boolean>,
    private val onError: (Throwable) -> Unit
)
{
    suspend fun CoroutineScope.loadItems() {
        loading.value = true
        // runCatching catches every Throwable from fetchData and routes it to onError; only a
        // CancellationException is rethrown, so a cancelled load stops instead of failing.
        runCatching { fetchData(data.value) }
            .onSuccess { newItems ->
                data.value = newItems
                // This is set on every success, whatever the size of the returned list, and the
                // list itself is replaced rather than appended to.
                isArrayEnd.value = true
            }
            .onFailure { e ->
                if (e is CancellationException) throw e
                onError(e)
            }
        // This runs after both the success path and the failure path, not after a cancellation.
        loading.value = false
    }
}
