/*
 * Checks that buildSelection appends one condition per parameter, joined by "and": "IS NULL" with
 * no bound argument for a null value, otherwise "= ?" with the value bound as a string.
 */
package com.eltenix.analytics.storage

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.EventValue
import com.eltenix.analytics.internal.storage.sqlite.RecordConverters
import com.eltenix.analytics.internal.storage.sqlite.SqlOperator
import org.junit.Assert.assertEquals
import org.junit.Test

class SelectionTest {
    @Test
    fun nullableParamsGiveConditionsAndBindOnlyValues() {
        val selection = StringBuilder()
        val args = mutableListOf<String?>()
        listOf(
            EventParam("name", EventValue.NullableStringValue(null)),
            EventParam("experimentId", EventValue.NullableLongValue(5)),
            EventParam("sessionId", EventValue.NullableLongValue(null))
        ).forEach { RecordConverters.buildSelection(it, selection, args, SqlOperator.EQUAL) }
        // Traced: name is null, so "name IS NULL"; experimentId is 5, so "experimentId = ?" and
        // "5" is bound; sessionId is null, so "sessionId IS NULL". Only one argument is bound,
        // which keeps the placeholders and the arguments aligned.
        assertEquals("name IS NULL and experimentId = ? and sessionId IS NULL", selection.toString())
        assertEquals(listOf("5"), args)
    }
}
