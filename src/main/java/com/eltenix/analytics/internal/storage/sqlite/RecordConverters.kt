package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor
import com.eltenix.analytics.internal.storage.EventParam

internal class RecordConverters {
    companion object {
        /**
         * Добавляет к args условие для param и кладёт его числовое значение в argValues
         */
        private fun appendClause(
            param: EventParam,
            args: StringBuilder,
            argValues: MutableList<String?>,
            operator: SqlOperator
        ) {
            // Clauses are joined with " and ". An empty builder means this is the first clause.
            if (args.isNotEmpty()) args.append(" and ")
            args.append(param.name + operator.symbol)
            // Only Int, Long, Double and a non-null NullableLong get an argument. For any other
            // type the placeholder is appended with no value, so the argument count falls out of
            // step with the placeholders.
            when (val value = param.value) {
                is EventValue.IntValue -> {
                    argValues.add(value.value.toString())
                }
                is EventValue.LongValue -> {
                    argValues.add(value.value.toString())
                }
                is EventValue.DoubleValue -> {
                    argValues.add(value.value.toString())
                }
                is EventValue.NullableLongValue -> {
                    argValues.add(value.value.toString())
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
            removerPattern: SqlOperator
        ) {
            when (val value = param.value) {
                is EventValue.IntValue -> {
                    appendClause(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is EventValue.LongValue -> {
                    appendClause(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is EventValue.DoubleValue -> {
                    appendClause(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                is EventValue.BooleanValue -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    selectionBuilder.append(param.name + removerPattern.symbol)
                    val booleanInteger = if (value.value) 1 else 0
                    selectionArgsList.add(booleanInteger.toString())
                }
                is EventValue.StringValue -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    // Only the first text condition in the builder uses LIKE ?; once "LIKE"
                    // appears anywhere, later text params use removerPattern. Example: two string
                    // params give "a LIKE ? and b" followed by the operator symbol.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + removerPattern.symbol)
                    }
                    selectionArgsList.add(value.value)
                }
                is EventValue.NullableStringValue -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    // A null value cannot be bound as an argument and matches only IS NULL.
                    if (value.value == null) {
                        selectionBuilder.append(param.name + " IS NULL")
                    } else if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + removerPattern.symbol)
                    }
                    value.value?.let { selectionArgsList.add(it) }
                }
                is EventValue.NullableLongValue -> {
                    if (value.value != null) {
                        appendClause(param, selectionBuilder, selectionArgsList, removerPattern)
                    } else {
                        if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                        selectionBuilder.append(param.name + " IS NULL")
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Builds one EventParam per requested column, in the order given. A column missing from
         * the cursor gives index -1 and the read fails.
         */
        fun readParams(cursor: Cursor, columns: List<SelectParameter>): List<EventParam> {
            return columns.map { (columnName, columnType) ->
                when (columnType) {
                    is IntegerColumn -> {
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
                        // Only the stored value 1 reads as true; 0, 2 or NULL read as false.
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
