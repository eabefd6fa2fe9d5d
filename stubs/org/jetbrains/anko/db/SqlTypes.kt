// Stand-in for Anko SQLite's org.jetbrains.anko.db column types (file class SqlTypesKt):
// the SqlType/SqlTypeModifier interfaces, INTEGER/TEXT and the PRIMARY_KEY, AUTOINCREMENT
// and NOT_NULL modifiers, joined with `+`.
@file:JvmName("SqlTypesKt")

package org.jetbrains.anko.db

/** A column type with the modifiers added to it so far. */
interface SqlType {
    val name: String

    /** The column definition as written after the column name in CREATE TABLE. */
    fun render(): String

    operator fun plus(m: SqlTypeModifier): SqlType
}

/** A column constraint such as PRIMARY KEY. */
interface SqlTypeModifier {
    val modifier: String
}

private class BasicSqlType(override val name: String, private val modifiers: List<String> = emptyList()) : SqlType {
    override fun render(): String =
        if (modifiers.isEmpty()) name else name + " " + modifiers.joinToString(" ")

    override fun plus(m: SqlTypeModifier): SqlType = BasicSqlType(name, modifiers + m.modifier)

    override fun toString(): String = render()
}

private class BasicSqlTypeModifier(override val modifier: String) : SqlTypeModifier {
    override fun toString(): String = modifier
}

val INTEGER: SqlType = BasicSqlType("INTEGER")
val TEXT: SqlType = BasicSqlType("TEXT")

val PRIMARY_KEY: SqlTypeModifier = BasicSqlTypeModifier("PRIMARY KEY")
val NOT_NULL: SqlTypeModifier = BasicSqlTypeModifier("NOT NULL")
val AUTOINCREMENT: SqlTypeModifier = BasicSqlTypeModifier("AUTOINCREMENT")
