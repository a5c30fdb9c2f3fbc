// The plugin's descriptor class and primitive serializers are library-internal.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Encodes SignatureRequestTypedData as eight indexed elements: five strings, the items list, then
 * two more strings. The descriptor, childSerializers, serialize and deserialize must give each
 * field the same index, so adding or moving a field means changing all four together.
 */
@OptIn(InternalSerializationApi::class)
public object SignatureRequestTypedDataSerializer : GeneratedSerializer<SignatureRequestTypedData> {
    /**
     * The element count 8 must match the addElement calls below. Passing this lets the descriptor
     * take its element descriptors from childSerializers.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("signature_request_typed_data", this, 8).apply {
            // false marks each element as not optional, so none of them has a default value.
            addElement("title", false)
            addElement("dappName", false)
            addElement("accountName", false)
            addElement("accountAddress", false)
            addElement("warningText", false)
            addElement("items", false)
            addElement("cancelButtonText", false)
            addElement("confirmButtonText", false)
        }

    /**
     * Returns serializers in element order. Index 5 comes from the class's own array, so items
     * uses the same List serializer here as in serialize and deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = SignatureRequestTypedData.childSerializers
        return arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            childSerializers[5],
            StringSerializer,
            StringSerializer,
        )
    }

    /**
     * The cast of childSerializers[5] is unchecked and holds only while that array slot serializes
     * List<KeyValueItem>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: SignatureRequestTypedData,
    ) {
        val descriptor = descriptor
        // Elements are written strictly in index order, 0 to 7, between beginStructure and
        // endStructure, with each field written once.
        val output = encoder.beginStructure(descriptor)
        val childSerializers = SignatureRequestTypedData.childSerializers
        output.encodeStringElement(descriptor, 0, value.title)
        output.encodeStringElement(descriptor, 1, value.dappName)
        output.encodeStringElement(descriptor, 2, value.accountName)
        output.encodeStringElement(descriptor, 3, value.accountAddress)
        output.encodeStringElement(descriptor, 4, value.warningText)
        output.encodeSerializableElement(
            descriptor,
            5,
            childSerializers[5] as KSerializer<List<KeyValueItem>>,
            value.items,
        )
        output.encodeStringElement(descriptor, 6, value.cancelButtonText)
        output.encodeStringElement(descriptor, 7, value.confirmButtonText)
        output.endStructure(descriptor)
    }

    /**
     * Reads the eight elements into nullable locals and records which ones arrived in index, bit i
     * for element i. It then hands both the values and the mask to the class constructor.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SignatureRequestTypedData {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        val childSerializers = SignatureRequestTypedData.childSerializers
        // index stays 0 when no element is read. For example, an input with only title and items
        // gives 1 or 32 = 33.
        var index = 0
        var title: String? = null
        var dappName: String? = null
        var accountName: String? = null
        var accountAddress: String? = null
        var warningText: String? = null
        var items: List<KeyValueItem>? = null
        var cancelButtonText: String? = null
        var confirmButtonText: String? = null
        // When the format promises every element in order, all eight are read directly and the
        // mask is set to 255, which has all eight bits set.
        if (input.decodeSequentially()) {
            title = input.decodeStringElement(descriptor, 0)
            dappName = input.decodeStringElement(descriptor, 1)
            accountName = input.decodeStringElement(descriptor, 2)
            accountAddress = input.decodeStringElement(descriptor, 3)
            warningText = input.decodeStringElement(descriptor, 4)
            items = input.decodeSerializableElement(descriptor, 5, childSerializers[5], items) as List<KeyValueItem>?
            cancelButtonText = input.decodeStringElement(descriptor, 6)
            confirmButtonText = input.decodeStringElement(descriptor, 7)
            index = 255
        } else {
            // Otherwise elements may come in any order or be absent. Each case reads one element
            // and sets its bit, and DECODE_DONE ends the loop.
            loop@while (true) {
                // An index outside 0 to 7 stops decoding with UnknownFieldException instead of
                // being skipped.
                when (val element = input.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        title = input.decodeStringElement(descriptor, 0)
                        index = index or 1
                    }
                    1 -> {
                        dappName = input.decodeStringElement(descriptor, 1)
                        index = index or 2
                    }
                    2 -> {
                        accountName = input.decodeStringElement(descriptor, 2)
                        index = index or 4
                    }
                    3 -> {
                        accountAddress = input.decodeStringElement(descriptor, 3)
                        index = index or 8
                    }
                    4 -> {
                        warningText = input.decodeStringElement(descriptor, 4)
                        index = index or 16
                    }
                    5 -> {
                        // A repeated items element passes the value already read as the previous
                        // value, while a repeated string element simply overwrites.
                        items = input.decodeSerializableElement(descriptor, 5, childSerializers[5], items) as List<KeyValueItem>?
                        index = index or 32
                    }
                    6 -> {
                        cancelButtonText = input.decodeStringElement(descriptor, 6)
                        index = index or 64
                    }
                    7 -> {
                        confirmButtonText = input.decodeStringElement(descriptor, 7)
                        index = index or 128
                    }
                    else -> throw UnknownFieldException(element)
                }
            }
        }
        // Both paths must reach endStructure before the object is built, so the format can close
        // the structure it opened.
        input.endStructure(descriptor)
        // Fields still null, together with the seen1 mask, go to the class's constructor, which
        // learns which fields were missing only through seen1.
        return SignatureRequestTypedData(
            title = title,
            dappName = dappName,
            accountName = accountName,
            accountAddress = accountAddress,
            warningText = warningText,
            items = items,
            cancelButtonText = cancelButtonText,
            confirmButtonText = confirmButtonText,
            seen1 = index,
        )
    }
}
