package com.eltenix.analytics.internal.storage.sqlite

/**
 * The symbol follows the column name and carries the placeholder.
 */
enum class SqlOperator(val symbol: String) {
    /**
     * Each symbol ends with a single placeholder for the filter value.
     */
    EQUAL(" = ?"),
    LESS(" < ?")
}
