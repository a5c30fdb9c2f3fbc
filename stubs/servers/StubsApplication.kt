/*
 * The Application of the Robolectric tests (src/test/resources/robolectric.properties): before each
 * test it installs the Android Keystore stand-in and starts the server stand-ins (once a JVM).
 */
package io.galdator.crossxsdk.stubs

import android.app.Application

class StubsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AndroidKeyStoreStub.install()
        Stubs.start()
    }
}
