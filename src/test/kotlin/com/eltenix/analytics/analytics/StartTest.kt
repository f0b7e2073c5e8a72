package com.eltenix.analytics.analytics

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.stub.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : SdkTest() {
    @Test
    fun startSendsDeviceInfoAndSessionAndIdentifies() {
        start()
        val codes = codes()
        assertTrue(codes.toString(), codes.containsAll(listOf("di", "ss")))
        assertEquals(1, backend.requests(BackendStub.CONFIG))
        assertEquals(1, backend.requests(BackendStub.IDENTIFICATION))
    }
}
