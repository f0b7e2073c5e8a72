/*
 * Checks that an identifiers listener registered through ListenerUpdateAction is told the
 * eltenixId the backend stub assigned to this device, and that it gets nothing when identification
 * fails with HTTP 500.
 */
package com.eltenix.analytics.messaging

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.modues.observers.ListenerUpdateAction
import com.eltenix.analytics.internal.storage.sqlite.DatabaseHelper
import com.eltenix.analytics.stub.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test

class IdentifiersTest : SdkTest() {
    /**
     * Every callback is appended in order, so a repeated notification would show up as an extra
     * entry.
     */
    private val ids = mutableListOf<Long>()
    private val listener = object : DTDIdentifiersListener {
        override fun didReceiveEltenixId(eltenixId: Long) { ids += eltenixId }
    }

    @Test
    fun listenerGetsTheAssignedId() {
        start()
        run(ListenerUpdateAction(Core.identifiersNotifier, listener))
        // The stub keys its assigned ids by the decoded DeviceId header, so the device id stored
        // by the SDK is read back to look up the expected value; the first row is taken.
        val device = DatabaseHelper(app).readableDatabase.use { db ->
            db.rawQuery("SELECT deviceIdentifier FROM deviceIdentifiers", null).use { it.moveToFirst(); it.getString(0) }
        }
        // eltenixIdOf gives null for a device the stub never identified, so the list would then
        // differ from ids.
        assertEquals(listOf(backend.eltenixIdOf(device)), ids)
    }

    @Test
    fun noIdBeforeIdentificationAnswers() {
        backend.failWith(BackendStub.IDENTIFICATION, 500)
        start()
        run(ListenerUpdateAction(Core.identifiersNotifier, listener))
        assertEquals(emptyList<Long>(), ids)
    }
}
