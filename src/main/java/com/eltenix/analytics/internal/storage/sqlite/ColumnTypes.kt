/*
 * Six stateless singleton subclasses of ColumnType, one object for each column kind.
 */
package com.eltenix.analytics.internal.storage.sqlite

object IntegerColumn : ColumnType()
object LongColumn : ColumnType()
object BooleanColumn : ColumnType()
object TextColumn : ColumnType()
object NullableLongColumn : ColumnType()
object NullableTextColumn : ColumnType()
