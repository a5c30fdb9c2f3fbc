/*
 * Turns the current session's tokens into an access token whose JWT signature verifies and whose
 * exp has not passed by the time port, and exposes the token, its payload or its sub claim. Every
 * public call takes the same path: seed the token store from memory or session storage, ask it for
 * a valid access token, verify that token, and if it fails, force one refresh and verify again.
 * Missing tokens become NotAuthenticated. A token that still fails after the refresh raises
 * TokenExpired. Other token-store errors propagate unchanged.
 */
package io.galdator.crossxsdk.core.services

import io.galdator.crossxsdk.core.ports.CryptoPort
import io.galdator.crossxsdk.core.ports.StoragePort
import io.galdator.crossxsdk.core.ports.TimePort
import io.galdator.crossxsdk.core.types.CROSSxError
import io.galdator.crossxsdk.core.types.JWTPayload
import io.galdator.crossxsdk.core.types.JWTVerifyResult

/**
 * Резолвер JWT-токена текущей сессии.
 *
 * Проверка токена использует TimePort:
 *  - подпись JWT (неподписанные/некорректные токены отклоняются);
 *  - срок действия (exp);
 *  - при непрошедшем проверку токене — принудительный refresh с повторной проверкой.
 */
internal class SessionTokenResolver(
    private val storage: StoragePort,
    private val tokenStore: TokenStore,
    private val crypto: CryptoPort,
    private val time: TimePort
) {

    /** Возвращает access-токен, либо поднимает ошибку аутентификации. */
    suspend fun requireAccessToken(): String = requireVerifiedToken().first

    /** Возвращает payload проверенного JWT-токена текущей сессии. */
    suspend fun requirePayload(): JWTPayload = requireVerifiedToken().second.payload

    /** Возвращает userId (claim sub) из JWT текущей сессии, либо поднимает ошибку аутентификации. */
    suspend fun requireUserId(): String = requirePayload().sub

    /**
     * Возвращает проверенный (валидная подпись + не истёк) access-токен и payload.
     * Если токен не проходит проверку, принудительно обновляет его и перепроверяет; если
     * после этого токен всё ещё не проходит проверку — бросает [CROSSxError.TokenExpired].
     */
    private suspend fun requireVerifiedToken(): Pair<String, JWTVerifyResult> {
        // Runs before every lookup, so the store always holds a token pair, or NotAuthenticated
        // has already been thrown.
        seedTokenStore()

        val current = try {
            tokenStore.validAccessToken()
        } catch (e: Throwable) {
            // Only NoTokensAvailable is remapped; any other failure is rethrown as is.
            throw toAuthError(e)
        }
        // A usable current token returns at once, without a refresh.
        verifyUsable(current)?.let { return current to it }

        // Токен не прошёл проверку — обновляем принудительно и проверяем результат тем же критерием.
        val refreshed = try {
            // Each call forces at most one refresh; there is no retry loop.
            tokenStore.forceRefresh()
        } catch (e: Throwable) {
            throw toAuthError(e)
        }
        verifyUsable(refreshed)?.let { return refreshed to it }

        // Reached when the refreshed token also has an invalid signature or is already expired.
        throw CROSSxError.TokenExpired
    }

    /**
     * Загружает токены в TokenStore: из памяти, иначе из session-хранилища.
     * Если токена нет ни там, ни там — бросает [CROSSxError.NotAuthenticated].
     */
    private suspend fun seedTokenStore() {
        val (memoryAccess, memoryRefresh) = tokenStore.currentTokens()
        // The in-memory token wins; storage is read only when memory has none, and a blank or
        // whitespace-only stored value counts as missing.
        val access = memoryAccess
            ?: storage.loadBytes("crossx_auth_token")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.NotAuthenticated
        // Both tokens are required, so a stored access token without a refresh token still throws
        // NotAuthenticated.
        val refresh = memoryRefresh
            ?: storage.loadBytes("crossx_refresh_token")?.decodeToString()?.trim()?.takeIf { it.isNotEmpty() }
            ?: throw CROSSxError.NotAuthenticated
        // Reads exp without checking the signature; a decoding failure gives a null expiry instead
        // of an error.
        val expiresAt = runCatching { crypto.decodeJwt(access).exp }.getOrNull()
        tokenStore.setTokens(accessToken = access, refreshToken = refresh, expiresAt = expiresAt)
    }

    /** Токен годится, если его подпись валидна и exp ещё не наступил по [TimePort]. */
    private suspend fun verifyUsable(token: String): JWTVerifyResult? {
        val result = crypto.verifyJwt(token)
        // Expiry is judged by nowEpochSeconds from the time port, so that clock decides when a
        // token counts as expired.
        return if (result.valid && !result.payload.isExpired(time.nowEpochSeconds())) result else null
    }

    /**
     * Отсутствие сохранённых токенов ([TokenStoreError.NoTokensAvailable]) превращается
     * в [CROSSxError.NotAuthenticated]; прочие ошибки пробрасываются как есть.
     */
    private fun toAuthError(e: Throwable): Throwable = when (e) {
        is TokenStoreError.NoTokensAvailable -> CROSSxError.NotAuthenticated
        else -> e
    }
}
