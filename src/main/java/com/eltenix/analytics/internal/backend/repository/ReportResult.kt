/*
 * Outcome of sendReport, either success or failure, with no details.
 */
package com.eltenix.analytics.internal.backend.repository

internal sealed class ReportResult {
    object ReportSuccess : ReportResult()
    object ReportFailure : ReportResult()
}
