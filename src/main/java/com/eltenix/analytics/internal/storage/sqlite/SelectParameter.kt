/*
 * Pairs a column name with the column kind readParams reads it as.
 */
package com.eltenix.analytics.internal.storage.sqlite

data class SelectParameter(val columnName: String, val columnType: ColumnType)
