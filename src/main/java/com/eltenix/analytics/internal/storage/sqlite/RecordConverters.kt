/*
 * Translates between EventParam lists and SQLite query pieces. buildSelection appends one
 * condition per call to a shared StringBuilder and its bound argument to a shared list, so a
 * caller loops over its params passing the same two objects to build a WHERE clause joined by and.
 * readParams goes the other way, turning chosen columns of the cursor's current row into typed
 * EventParams.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor
import com.eltenix.analytics.internal.storage.EventParam

internal class RecordConverters {
    companion object {
        /**
         * Добавляет к selectionBuilder условие для param и кладёт его числовое значение в selectionArgsList
         */
        private fun appendClause(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            operator: SqlOperator
        ) {
            // The separator depends on what the builder already holds: the first condition gets no
            // leading and, each later one does, and a builder passed in non-empty counts as
            // already holding a condition.
            if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
            selectionBuilder.append(param.name + operator.symbol)
            // Only Int, Long, Double and a non-null NullableLong get an argument. For any other
            // type the placeholder is appended with no value, so the argument count falls out of
            // step with the placeholders.
            when (val value = param.value) {
                is EventValue.IntValue -> {
                    // Example: param level with IntValue(3) appends level followed by
                    // operator.symbol and adds the string 3, since selection arguments are bound
                    // as strings.
                    selectionArgsList.add(value.value.toString())
                }
                is EventValue.LongValue -> {
                    selectionArgsList.add(value.value.toString())
                }
                is EventValue.DoubleValue -> {
                    selectionArgsList.add(value.value.toString())
                }
                is EventValue.NullableLongValue -> {
                    // Reached only from buildSelection when the value is non-null, so toString
                    // never gives the text null here.
                    selectionArgsList.add(value.value.toString())
                }
                else -> {
                }
            }
        }

        /**
         * Функция для формирования строкового представления того, что находится между where и order
         * в составленных SQL запросах
         */
        fun buildSelection(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            operator: SqlOperator
        ) {
            // Numeric types share appendClause, while the other branches build their clause inline
            // for LIKE, IS NULL or a converted argument; BlobValue, ObjectValue and any other type
            // add nothing, not even a separator.
            when (val value = param.value) {
                is EventValue.IntValue -> {
                    appendClause(param, selectionBuilder, selectionArgsList, operator)
                }
                is EventValue.LongValue -> {
                    appendClause(param, selectionBuilder, selectionArgsList, operator)
                }
                is EventValue.DoubleValue -> {
                    appendClause(param, selectionBuilder, selectionArgsList, operator)
                }
                is EventValue.BooleanValue -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    selectionBuilder.append(param.name + operator.symbol)
                    // SQLite has no boolean type and readParams reads a boolean as an int equal to
                    // 1, so true is matched as 1 and false as 0.
                    val booleanInteger = if (value.value) 1 else 0
                    selectionArgsList.add(booleanInteger.toString())
                }
                is EventValue.StringValue -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    // Only the first text condition in the builder uses LIKE ?; once "LIKE"
                    // appears anywhere, later text params use operator. Example: two string
                    // params give "a LIKE ? and b" followed by the operator symbol.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + operator.symbol)
                    }
                    // The string is bound as is, so a LIKE clause matches more than one value only
                    // if the caller put % or _ wildcards in it; plain ASCII letters compare
                    // without regard to case.
                    selectionArgsList.add(value.value)
                }
                is EventValue.NullableStringValue -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    // A null value cannot be bound as an argument and matches only IS NULL.
                    if (value.value == null) {
                        // Example: NullableStringValue(null) for userId appends userId IS NULL and
                        // adds no argument, keeping placeholders and arguments in step.
                        selectionBuilder.append(param.name + " IS NULL")
                    } else if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + operator.symbol)
                    }
                    value.value?.let { selectionArgsList.add(it) }
                }
                is EventValue.NullableLongValue -> {
                    if (value.value != null) {
                        appendClause(param, selectionBuilder, selectionArgsList, operator)
                    } else {
                        // Same IS NULL form as for text, again with nothing added to
                        // selectionArgsList.
                        if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                        selectionBuilder.append(param.name + " IS NULL")
                    }
                }
                else -> {
                }
            }
        }

        /**
         * The cursor must already sit on a row, and every requested name must be among its
         * columns, since getColumnIndex gives -1 for a name the query did not select.
         */
        fun readParams(cursor: Cursor, columns: List<SelectParameter>): List<EventParam> {
            // One EventParam per entry, in the same order and with the same names as columns; an
            // empty list gives an empty result.
            return columns.map { (columnName, columnType) ->
                when (columnType) {
                    is IntegerColumn -> {
                        // The value getInt returns for a NULL cell is left to the cursor
                        // implementation, which is why the nullable kinds below check isNull
                        // first.
                        EventParam(
                            columnName,
                            EventValue.IntValue(cursor.getInt(cursor.getColumnIndex(columnName)))
                        )
                    }
                    is LongColumn -> {
                        EventParam(
                            columnName,
                            EventValue.LongValue(cursor.getLong(cursor.getColumnIndex(columnName)))
                        )
                    }
                    is BooleanColumn -> {
                        // Only a stored 1 reads as true; 0, 2 or any other integer reads as false,
                        // matching the 1 and 0 that buildSelection binds.
                        EventParam(
                            columnName,
                            EventValue.BooleanValue(cursor.getInt(cursor.getColumnIndex(
                                columnName
                            )) == 1)
                        )
                    }
                    is TextColumn -> {
                        EventParam(
                            columnName,
                            EventValue.StringValue(cursor.getString(cursor.getColumnIndex(
                                columnName
                            )))
                        )
                    }
                    is NullableLongColumn -> {
                        // isNull is checked first so a NULL cell becomes a null value and not
                        // whatever getLong returns for NULL.
                        val index = cursor.getColumnIndex(columnName)
                        EventParam(
                            columnName,
                            EventValue.NullableLongValue(
                                if (cursor.isNull(index)) null else cursor.getLong(
                                    index
                                )
                            )
                        )
                    }
                    is NullableTextColumn -> {
                        val index = cursor.getColumnIndex(columnName)
                        EventParam(
                            columnName,
                            EventValue.NullableStringValue(
                                if (cursor.isNull(index)) null else cursor.getString(
                                    index
                                )
                            )
                        )
                    }
                }
            }
        }
    }
}
