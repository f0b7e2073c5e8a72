/*
 * Checks that the version comparator orders "1.10" before "2.1", returning -1.
 */
package com.eltenix.analytics.helpfultools

import com.eltenix.analytics.internal.helpfultools.VersionComparison
import org.junit.Assert.assertEquals
import org.junit.Test

class VersionComparisonTest {
    @Test
    fun segmentsCompareAsNumbers() {
        assertEquals(-1, VersionComparison.comparator.compare("1.10", "2.1"))
    }
}
