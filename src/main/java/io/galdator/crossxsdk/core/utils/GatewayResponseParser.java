/*
 * Turns a gateway response body into MigrationPinFailureInfo. The body is decoded as an
 * ApiEnvelope whose data is either a migration-PIN failure or a password status. Both shapes carry
 * permanent, lock expiry, max attempts and remaining attempts, so both map to the same info type.
 * A null or whitespace-only body, a decode exception, or an envelope without data all give null,
 * so callers never see a parse exception.
 */
package io.galdator.crossxsdk.core.utils;

import io.galdator.crossxsdk.core.types.MigrationPinFailureInfo;
import io.galdator.crossxsdk.core.types.gateway.ApiEnvelope;
import io.galdator.crossxsdk.core.types.gateway.MigrationPinFailureResp;
import io.galdator.crossxsdk.core.types.gateway.PasswordStatusResp;

import kotlin.text.StringsKt;

/** Parses gateway error bodies into {@link MigrationPinFailureInfo}; returns null when the body is blank or unparsable. */
public abstract class GatewayResponseParser {

    public static MigrationPinFailureInfo parseMigrationPinFailure(String body) {
        String raw;
        // Trimming first makes a whitespace-only body count as empty. The null test guards only
        // body, because trim always yields a string.
        if (body != null && (raw = StringsKt.trim(body).toString()) != null) {
            if (raw.length() <= 0) {
                raw = null;
            }
            if (raw != null) {
                ApiEnvelope envelope;
                try {
                    // Both parsers decode with the shared JsonConfig.json, so they accept the same
                    // JSON settings. Any Throwable thrown while decoding is caught and turned
                    // into a null envelope instead of being propagated.
                    envelope = JsonConfig.INSTANCE.getJson().decodeFromString(
                            ApiEnvelope.Companion.serializer(MigrationPinFailureResp.Companion.serializer()), raw);
                } catch (Throwable throwable) {
                    envelope = null;
                }
                // A failed decode becomes null, so malformed JSON and JSON of the wrong shape both
                // lead to the null return below.
                if (envelope == null) {
                    return null;
                }
                MigrationPinFailureResp data;
                // A well-formed envelope may still carry no data, and that also counts as no
                // failure info.
                if ((data = (MigrationPinFailureResp) envelope.getData()) == null) {
                    return null;
                }
                // Fields are copied in constructor order: permanent, lock expiry, max attempts,
                // remaining attempts.
                return new MigrationPinFailureInfo(data.getPermanent(), data.getLockExpiresAt(), data.getMaxAttempts(), data.getRemainingAttempts());
            }
        }
        return null;
    }

    /**
     * Same steps as parseMigrationPinFailure, except the data is decoded with the
     * PasswordStatusResp serializer. Keep the two paths in step when changing either.
     */
    public static MigrationPinFailureInfo parsePasswordStatus(String body) {
        String raw;
        if (body != null && (raw = StringsKt.trim(body).toString()) != null) {
            if (raw.length() <= 0) {
                raw = null;
            }
            if (raw != null) {
                ApiEnvelope envelope;
                try {
                    envelope = JsonConfig.INSTANCE.getJson().decodeFromString(
                            ApiEnvelope.Companion.serializer(PasswordStatusResp.Companion.serializer()), raw);
                } catch (Throwable throwable) {
                    envelope = null;
                }
                if (envelope == null) {
                    return null;
                }
                PasswordStatusResp data;
                if ((data = (PasswordStatusResp) envelope.getData()) == null) {
                    return null;
                }
                // Password status is reported with the same info type as a PIN failure.
                return new MigrationPinFailureInfo(data.getPermanent(), data.getLockExpiresAt(), data.getMaxAttempts(), data.getRemainingAttempts());
            }
        }
        return null;
    }
}
