/*
 * Sealed base for the column kinds that readParams matches on to pick a cursor getter.
 */
package com.eltenix.analytics.internal.storage.sqlite

sealed class ColumnType
