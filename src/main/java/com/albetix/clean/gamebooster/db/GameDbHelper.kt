/*
 * Keeps the game list in the SQLite table game_list inside game.db, one row per package name and
 * display name, reached through a single lazily built instance. insertGame and removeGame write to
 * it. Reads scan the whole table: containsGame stops at the first matching package, and loadGames
 * turns every row into a Game with no icon.
 */
package com.albetix.clean.gamebooster.db

import android.database.sqlite.SQLiteDatabase
import com.matrix.framework.db.BaseDbHelper
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.gamebooster.model.Game
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select

class GameDbHelper : BaseDbHelper("game.db", CleanBooster.context) {

    override fun onCreate(database: SQLiteDatabase?) {
        // The true argument skips creation when the table already exists. Only id is a key, so
        // pkg_name may repeat.
        database?.createTable(tableName, true,
                "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT,
                "pkg_name" to TEXT,
                "name" to TEXT)
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        TODO("not implemented")
    }

    fun insertGame(pkgName: String, name: String) {
        use {
            insert(tableName, "pkg_name" to pkgName, "name" to name)
        }
    }

    fun removeGame(pkgName: String) {
        use {
            delete(tableName, "pkg_name=?", arrayOf(pkgName))
        }
    }

    fun containsGame(pkgName: String): Boolean {
        var result = false
        use {
            // Reads every row and compares package names in code, not in SQL. The match is exact
            // and case-sensitive.
            select(tableName).exec {
                while (moveToNext()) {
                    val pkg = getString(getColumnIndex("pkg_name"))
                    if (pkgName.contentEquals(pkg)) {
                        result = true
                        break
                    }
                }
            }
        }
        return result
    }

    fun loadGames(): ArrayList<Game> {
        val gamesList = ArrayList<Game>()
        use {
            select(tableName).exec {
                while (moveToNext()) {
                    val pkgName = getString(getColumnIndex("pkg_name"))
                    val name = getString(getColumnIndex("name"))
                    // The icon is left null here, and GameListAdapter shows a default image in its
                    // place.
                    val game = Game(pkgName, name, null)
                    gamesList.add(game)
                }

            }
        }
        return gamesList
    }

    companion object {
        /**
         * SYNCHRONIZED builds only one helper even when several threads request it first at the
         * same time.
         */
        private val instance: Lazy<GameDbHelper> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GameDbHelper() }
        fun getInstance(): GameDbHelper = instance.value

        /**
         * onCreate and every query read this name, so it must match the name the table was created
         * under.
         */
        private var tableName = "game_list"
    }

}
