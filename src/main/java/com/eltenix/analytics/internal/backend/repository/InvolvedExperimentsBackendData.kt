/*
 * A RemoteOfferResult subtype holding involved experiments, empty until assigned.
 */
package com.eltenix.analytics.internal.backend.repository

internal class InvolvedExperimentsBackendData : RemoteOfferResult() {
    var experiments: List<InvolvedExperiment> = emptyList()
}
