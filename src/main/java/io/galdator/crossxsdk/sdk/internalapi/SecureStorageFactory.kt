/*
 * Builds the SDK's SecureStorage as an EncryptedPrefsStore on the application context. Any failure
 * while constructing it is reported as a single CROSSxError.StorageUnavailable, so callers handle
 * one error type.
 */
package io.galdator.crossxsdk.sdk.internalapi

import android.app.Application
import io.galdator.crossxsdk.adapters.storage.EncryptedPrefsStore
import io.galdator.crossxsdk.core.ports.Logger
import io.galdator.crossxsdk.core.ports.SecureStorage
import io.galdator.crossxsdk.core.types.CROSSxError

/**
 * Factory for creating secure storage backed by `EncryptedPrefsStore`
 * (EncryptedSharedPreferences).
 */
internal object SecureStorageFactory {

    /**
     * Returns encrypted storage or throws CROSSxError.StorageUnavailable
     * if it cannot be created.
     */
    @Throws(CROSSxError::class)
    fun createSecureStorage(
        app: Application,
        logger: Logger,
    ): SecureStorage {
        return try {
            createEncryptedStorage(app)
        } catch (e: Throwable) {
            // When the error has no message, its simple class name is used instead. For example, a
            // bare IllegalStateException yields "IllegalStateException".
            throw CROSSxError.StorageUnavailable(
                e.message ?: e.javaClass.simpleName,
                e,
            )
        }
    }

    /**
     * Returns the concrete store, and unlike createSecureStorage it lets construction failures
     * propagate unwrapped.
     */
    fun createEncryptedStorage(app: Application): EncryptedPrefsStore {
        return EncryptedPrefsStore(app.applicationContext)
    }
}
