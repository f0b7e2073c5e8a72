package com.eltenix.analytics.internal.backend.repository

/**
 * No experiments came: a connection, read or HTTP error, or a refusal.
 */
internal object NoExperiments : BackendData()
