/*
 * Checks that formatMessage gives the same text from its built-in table with no appContext and
 * from Android resources once one is set.
 */
package io.galdator.crossxsdk.core.utils

import io.galdator.crossxsdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceMessagesTest {
    @After
    fun clearContext() {
        // appContext is set on ResourceMessages itself, so clearing it keeps later tests on the
        // built-in table.
        ResourceMessages.appContext = null
    }

    @Test
    fun resourcesAndBuiltInTableGiveTheSameText() {
        val builtIn = ResourceMessages.formatMessage(R.string.crossx_network_server_error, 503, "busy")
        ResourceMessages.appContext = RuntimeEnvironment.getApplication()
        val fromResources = ResourceMessages.formatMessage(R.string.crossx_network_server_error, 503, "busy")
        assertEquals("Server error (503): busy", builtIn)
        assertEquals(builtIn, fromResources)
    }
}
