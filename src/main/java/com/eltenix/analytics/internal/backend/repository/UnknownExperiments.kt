package com.eltenix.analytics.internal.backend.repository

/**
 * The experiments request gave an unexpected response kind or an unreadable answer.
 */
internal object UnknownExperiments : BackendData()
