/*
 * Checks that starting the SDK fetches push categories from the backend stub and stores each one
 * as a row in messagingCategory, holding its identifier and its buttons as JSON text, and that the
 * request body carries exactly five keys. A later start whose reply has a category without
 * "buttons" asks the backend again but leaves the stored rows unchanged.
 */
package com.eltenix.analytics.messaging

import com.eltenix.analytics.SdkTest
import com.eltenix.analytics.internal.modues.analytics.AnalyticsConstants
import com.eltenix.analytics.internal.storage.sqlite.DatabaseHelper
import com.eltenix.analytics.stub.BackendStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoriesTest : SdkTest() {
    /**
     * Joins each row's identifier and buttons with a space, in insertion order by _id;
     * generateSequence stops at the first moveToNext that gives false, so an empty table gives an
     * empty list.
     */
    private fun rows(): List<String> = DatabaseHelper(app).readableDatabase.use { db ->
        db.rawQuery("SELECT identifier, buttons FROM messagingCategory ORDER BY _id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) + " " + c.getString(1) else null }.toList()
        }
    }

    @Test
    fun categoriesAreFetchedOnceAndStored() {
        backend.messagingCategories = JSONObject(
            """{"pushCategories":{"version":1,"categories":[
              {"id":"offer","buttons":[{"id":"yes","activationMode":"foreground","text":"Yes"},{"id":"no","activationMode":"background","text":"No"}]},
              {"id":"news","buttons":[]}]}}"""
        )
        start()
        // Buttons keep the order and the fields of the reply, and a category with no buttons is
        // still stored, with the text "[]".
        val stored = listOf(
            """offer [{"id":"yes","activationMode":"foreground","text":"Yes"},{"id":"no","activationMode":"background","text":"No"}]""",
            "news []"
        )
        assertEquals(stored, rows())
        assertEquals(1, backend.requests(BackendStub.MESSAGING))
        val body = backend.bodies(BackendStub.MESSAGING).single()
        assertEquals(AnalyticsConstants.SDK_VERSION, body.getString("sdkVersion"))
        // Only sdkVersion is checked by value; the other keys are compared as a set of names, so
        // any key the SDK adds or drops fails here.
        assertEquals(setOf("sdkVersion", "sdkCodeVersion", "appVersion", "categoriesVersion", "language"), body.keys().asSequence().toSet())

        // A reply whose category lacks "buttons" leaves the stored rows as they were.
        backend.messagingCategories = JSONObject("""{"pushCategories":{"version":1,"categories":[{"id":"other"}]}}""")
        start()
        // The count grows to 2, so each start asks again rather than reusing the stored
        // categories.
        assertEquals(2, backend.requests(BackendStub.MESSAGING))
        assertEquals(stored, rows())
    }
}
