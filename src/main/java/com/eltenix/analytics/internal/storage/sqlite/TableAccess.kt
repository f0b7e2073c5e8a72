/*
 * Maps lists of EventParam onto the Android SQLite insert, update, delete and query calls of one
 * DatabaseHelper. selection turns each filter list into a selection string and an argument array
 * through RecordConverters.buildSelection. Reads come back as SelectRecords. selectModels and save
 * add a DbModel layer keyed by the _id column, where a negative idKey marks a model with no row
 * yet.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam

/**
 * Reads and writes rows through one DatabaseHelper. Filters are EventParams joined with "and",
 * their values passed as SQL arguments.
 */
internal class TableAccess(private val dbHelper: DatabaseHelper) {

    private fun selection(where: List<EventParam>, operator: SqlOperator): Pair<String?, Array<String?>?> {
        // An empty filter list gives a null selection and null args, which Android treats as no
        // WHERE clause. So update or delete with no filters affects every row of the table.
        if (where.isEmpty()) return null to null
        val builder = StringBuilder()
        val args = mutableListOf<String?>()
        where.forEach { RecordConverters.buildSelection(it, builder, args, operator) }
        return builder.toString() to args.toTypedArray()
    }

    fun insert(table: String, params: List<EventParam>): Long =
        dbHelper.writableDatabase.insert(table, null, ContentValues().putEventParams(params))

    fun update(table: String, params: List<EventParam>, where: List<EventParam>): Int {
        val (sel, args) = selection(where, SqlOperator.EQUAL)
        return dbHelper.writableDatabase.update(table, ContentValues().putEventParams(params), sel, args)
    }

    /**
     * The single operator applies to every filter in the list, so one call cannot mix = and <.
     */
    fun delete(table: String, where: List<EventParam> = emptyList(), operator: SqlOperator = SqlOperator.EQUAL): Int {
        val (sel, args) = selection(where, operator)
        return dbHelper.writableDatabase.delete(table, sel, args)
    }

    fun select(
        table: String,
        columns: List<SelectParameter>,
        where: List<EventParam> = emptyList(),
        orderBy: String? = null
    ): List<SelectRecords> {
        val (sel, args) = selection(where, SqlOperator.EQUAL)
        val result = mutableListOf<SelectRecords>()
        dbHelper.readableDatabase.query(
            table, columns.map { it.columnName }.toTypedArray(), sel, args, null, null, orderBy
        ).use { cursor ->
            while (cursor.moveToNext()) {
                result.add(SelectRecords(RecordConverters.readParams(cursor, columns)))
            }
        }
        return result
    }

    /**
     * Each row becomes a model from the factory, with idKey from _id.
     */
    fun <T : DbModel> selectModels(table: String, where: List<EventParam> = emptyList(), factory: () -> T): List<T> {
        // This extra factory call only supplies the column list; each row below gets its own fresh
        // instance.
        val columns = factory().getModelColumnsTypes()
        return select(table, columns, where, "_id").map { record ->
            factory().apply {
                /**
                 * The column list must include _id, read as a LongValue, or this cast throws.
                 */
                idKey = (record.findValue("_id") as EventValue.LongValue).value
                updateData(record.data)
            }
        }
    }

    /**
     * Inserts a model without an idKey and sets it; updates the row of a model that has one.
     */
    fun save(table: String, model: DbModel) {
        if (model.idKey < 0) {
            // Android's insert returns -1 on failure. That leaves idKey negative, so a later save
            // tries to insert again.
            model.idKey = insert(table, model.toList())
        } else {
            update(table, model.toList(), listOf(EventParam("_id", EventValue.LongValue(model.idKey))))
        }
    }

    fun deleteModel(table: String, model: DbModel) {
        delete(table, listOf(EventParam("_id", EventValue.LongValue(model.idKey))))
    }
}
