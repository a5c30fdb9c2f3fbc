/*
 * Serializes ApproveTransaction with kotlinx.serialization as twelve elements at fixed indices:
 * eleven required strings and an optional gasItems list at index 8. The descriptor fixes the names
 * and indices, childSerializers supplies the serializer for each element, and deserialize and
 * serialize both follow the same index order. The file-level suppression permits use of
 * library-internal types such as StringSerializer and PluginGeneratedSerialDescriptor. Decoding
 * throws on an unknown index or a missing required string, and encoding leaves out an empty
 * gasItems list.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.galdator.crossxsdk.sdk.ui.confirm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ApproveTransactionSerializer : GeneratedSerializer<ApproveTransaction> {
    /**
     * The order of elements here defines indices 0 to 11, which every decode and encode call uses.
     * Only gasItems is marked optional, which lets formats omit it.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("approve_transaction", this, 12).apply {
            addElement("title", isOptional = false)
            addElement("subtitle", isOptional = false)
            addElement("toLabel", isOptional = false)
            addElement("toValue", isOptional = false)
            addElement("networkLabel", isOptional = false)
            addElement("networkValue", isOptional = false)
            addElement("feeLabel", isOptional = false)
            addElement("feeValue", isOptional = false)
            addElement("gasItems", isOptional = true)
            addElement("fromValue", isOptional = false)
            addElement("amountValue", isOptional = false)
            addElement("approveButtonText", isOptional = false)
        }

    /**
     * Positions in this array must match the descriptor indices. Position 8 reuses the list
     * serializer from ApproveTransaction.childSerializers, and every other position is a string.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        ApproveTransaction.childSerializers[8],
        StringSerializer,
        StringSerializer,
        StringSerializer
    )

    /**
     * Reads each element into a nullable local and builds ApproveTransaction after endStructure.
     * If a required element never arrives, its !! throws NullPointerException, while a missing
     * gasItems becomes an empty list.
     */
    override fun deserialize(decoder: Decoder): ApproveTransaction {
        val desc = descriptor
        // Bit n records that element n was read; for example, feeValue at index 7 sets 0x80.
        var bitmask = 0
        var title: String? = null
        var subtitle: String? = null
        var toLabel: String? = null
        var toValue: String? = null
        var networkLabel: String? = null
        var networkValue: String? = null
        var feeLabel: String? = null
        var feeValue: String? = null
        var gasItems: List<String>? = null
        var fromValue: String? = null
        var amountValue: String? = null
        var approveButtonText: String? = null

        val inn = decoder.beginStructure(desc)
        // The unchecked cast assumes that index 8 of that array holds a serializer for
        // List<String>.
        @Suppress("UNCHECKED_CAST")
        val listSerializer = ApproveTransaction.childSerializers[8] as KSerializer<List<String>>
        
        // In sequential mode the decoder promises every element in descriptor order, so each index
        // is read directly without asking which element comes next.
        if (inn.decodeSequentially()) {
            title = inn.decodeStringElement(desc, 0)
            subtitle = inn.decodeStringElement(desc, 1)
            toLabel = inn.decodeStringElement(desc, 2)
            toValue = inn.decodeStringElement(desc, 3)
            networkLabel = inn.decodeStringElement(desc, 4)
            networkValue = inn.decodeStringElement(desc, 5)
            feeLabel = inn.decodeStringElement(desc, 6)
            feeValue = inn.decodeStringElement(desc, 7)
            gasItems = inn.decodeSerializableElement(desc, 8, listSerializer, gasItems)
            fromValue = inn.decodeStringElement(desc, 9)
            amountValue = inn.decodeStringElement(desc, 10)
            approveButtonText = inn.decodeStringElement(desc, 11)
            // 0xFFF sets all twelve bits, one for each element.
            bitmask = 0xFFF
        } else {
            // Otherwise elements may arrive in any order or be left out, so the loop asks for the
            // next index until it gets -1, which marks the end.
            var isDone = false
            while (!isDone) {
                // An index outside 0 to 11 raises UnknownFieldException, and a repeated index
                // overwrites the value read earlier.
                when (val i = inn.decodeElementIndex(desc)) {
                    0 -> {
                        title = inn.decodeStringElement(desc, 0)
                        bitmask = bitmask or 0x1
                    }
                    1 -> {
                        subtitle = inn.decodeStringElement(desc, 1)
                        bitmask = bitmask or 0x2
                    }
                    2 -> {
                        toLabel = inn.decodeStringElement(desc, 2)
                        bitmask = bitmask or 0x4
                    }
                    3 -> {
                        toValue = inn.decodeStringElement(desc, 3)
                        bitmask = bitmask or 0x8
                    }
                    4 -> {
                        networkLabel = inn.decodeStringElement(desc, 4)
                        bitmask = bitmask or 0x10
                    }
                    5 -> {
                        networkValue = inn.decodeStringElement(desc, 5)
                        bitmask = bitmask or 0x20
                    }
                    6 -> {
                        feeLabel = inn.decodeStringElement(desc, 6)
                        bitmask = bitmask or 0x40
                    }
                    7 -> {
                        feeValue = inn.decodeStringElement(desc, 7)
                        bitmask = bitmask or 0x80
                    }
                    8 -> {
                        // Passes the list decoded so far, or null, as the previous value for this
                        // element.
                        gasItems = inn.decodeSerializableElement(desc, 8, listSerializer, gasItems)
                        bitmask = bitmask or 0x100
                    }
                    9 -> {
                        fromValue = inn.decodeStringElement(desc, 9)
                        bitmask = bitmask or 0x200
                    }
                    10 -> {
                        amountValue = inn.decodeStringElement(desc, 10)
                        bitmask = bitmask or 0x400
                    }
                    11 -> {
                        approveButtonText = inn.decodeStringElement(desc, 11)
                        bitmask = bitmask or 0x800
                    }
                    -1 -> isDone = true
                    else -> throw UnknownFieldException(i)
                }
            }
        }
        // endStructure must come after all element reads and before construction, so that the
        // decoder finishes consuming the structure.
        inn.endStructure(desc)
        return ApproveTransaction(
            title!!, subtitle!!, toLabel!!, toValue!!, networkLabel!!, networkValue!!,
            feeLabel!!, feeValue!!, gasItems ?: listOf(), fromValue!!, amountValue!!, approveButtonText!!
        )
    }

    /**
     * Writes the elements in index order 0 to 11, and the required strings are always written.
     */
    override fun serialize(encoder: Encoder, value: ApproveTransaction) {
        val desc = descriptor
        val out = encoder.beginStructure(desc)
        @Suppress("UNCHECKED_CAST")
        val listSerializer = ApproveTransaction.childSerializers[8] as KSerializer<List<String>>
        out.encodeStringElement(desc, 0, value.title)
        out.encodeStringElement(desc, 1, value.subtitle)
        out.encodeStringElement(desc, 2, value.toLabel)
        out.encodeStringElement(desc, 3, value.toValue)
        out.encodeStringElement(desc, 4, value.networkLabel)
        out.encodeStringElement(desc, 5, value.networkValue)
        out.encodeStringElement(desc, 6, value.feeLabel)
        out.encodeStringElement(desc, 7, value.feeValue)
        // gasItems is written only when it is non-empty or when the format asks for defaults to be
        // encoded. An omitted list decodes back to an empty one, so a round trip keeps the same
        // value.
        if (out.shouldEncodeElementDefault(desc, 8) || value.gasItems != listOf<String>()) {
            out.encodeSerializableElement(desc, 8, listSerializer, value.gasItems)
        }
        out.encodeStringElement(desc, 9, value.fromValue)
        out.encodeStringElement(desc, 10, value.amountValue)
        out.encodeStringElement(desc, 11, value.approveButtonText)
        out.endStructure(desc)
    }
}
