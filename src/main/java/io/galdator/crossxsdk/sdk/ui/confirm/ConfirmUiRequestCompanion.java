/*
 * Supplies the polymorphic kotlinx.serialization serializer for the sealed ConfirmUiRequest type,
 * covering its five request variants.
 */
package io.galdator.crossxsdk.sdk.ui.confirm;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SealedClassSerializer;

import org.jetbrains.annotations.NotNull;

public final class ConfirmUiRequestCompanion {
    @NotNull
    public static final ConfirmUiRequestCompanion INSTANCE = new ConfirmUiRequestCompanion();

    @NotNull
    public final KSerializer<ConfirmUiRequest> serializer() {
        // A new SealedClassSerializer is built on every call. The subclass array and the
        // serializer array are paired by position, so a new variant must be added to both at the
        // same index. The serial name is the interface's fully qualified name.
        return new SealedClassSerializer("io.galdator.crossxsdk.sdk.ui.confirm.ConfirmUiRequest", Reflection.getOrCreateKotlinClass(ConfirmUiRequest.class), new KClass[]{Reflection.getOrCreateKotlinClass(ApproveTransaction.class), Reflection.getOrCreateKotlinClass(SignatureRequestMessage.class), Reflection.getOrCreateKotlinClass(SignatureRequestTypedData.class), Reflection.getOrCreateKotlinClass(TransactionComplete.class), Reflection.getOrCreateKotlinClass(TransactionWaiting.class)}, new KSerializer[]{ApproveTransactionSerializer.INSTANCE, SignatureRequestMessageSerializer.INSTANCE, SignatureRequestTypedDataSerializer.INSTANCE, TransactionCompleteSerializer.INSTANCE, TransactionWaitingSerializer.INSTANCE}, new Annotation[0]);
    }
}
