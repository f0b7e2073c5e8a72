/*
 * Abstract base type that RemoteConfig extends for backend payloads.
 */
package com.eltenix.analytics.internal.backend.repository

internal abstract class BackendData
