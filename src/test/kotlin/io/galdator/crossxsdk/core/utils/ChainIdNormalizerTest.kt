/*
 * Checks that normalizeChainId turns a prefixed, hex or decimal chain ID into one lowercase eip155
 * form, that chainIdToHex reverses it, and that bare prefixes or names throw.
 */
package io.galdator.crossxsdk.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ChainIdNormalizerTest {
    @Test
    fun normalizesEveryAcceptedShapeAndRejectsOthers() {
        assertEquals("eip155:56", ChainIdNormalizer.normalizeChainId("EIP155: 56"))
        // 0x38 is 3×16+8 = 56, so hex maps to the same ID.
        assertEquals("eip155:56", ChainIdNormalizer.normalizeChainId("0x38"))
        assertEquals("eip155:56", ChainIdNormalizer.normalizeChainId("56"))
        assertEquals("0x38", ChainIdNormalizer.chainIdToHex("eip155:56"))
        assertThrows(IllegalArgumentException::class.java) { ChainIdNormalizer.normalizeChainId("0x") }
        assertThrows(IllegalArgumentException::class.java) { ChainIdNormalizer.normalizeChainId("mainnet") }
    }
}
