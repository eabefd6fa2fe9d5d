/*
 * Lists the saved games, and every row shares one mode held in selectionMode. In normal mode a tap
 * passes the package name to the OnPackageSelectedListener and the button reads as boost. In
 * selection mode a tap removes the game from the list and from GameDbHelper, and the button reads
 * as remove. A long press on any row flips the mode and redraws every row so all labels match.
 */
package com.albetix.clean.gamebooster.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.gamebooster.callback.OnPackageSelectedListener
import com.albetix.clean.gamebooster.model.Game
import com.albetix.clean.gamebooster.db.GameDbHelper

class GameListAdapter(private val context: Context, private var games: ArrayList<Game>, val callback: OnPackageSelectedListener) : RecyclerView.Adapter<GameListAdapter.ViewHolder>() {

    /**
     * Applies to the whole adapter, not to one row. A long press toggles it, and it is cleared
     * when the last game is removed.
     */
    var selectionMode = false

    override fun onBindViewHolder(holder: GameListAdapter.ViewHolder, position: Int) {
        val game = games[position]
        // Games loaded from the database carry no icon, so their rows fall back to the default
        // mipmap.
        if (game.icon != null) {
            holder?.icon?.setImageDrawable(game.icon)
        } else {
            holder?.icon?.setImageResource(R.mipmap.a1)
        }
        holder?.title?.text = game.name
        if (!selectionMode) {
            holder?.actionButton?.text = CleanBooster.context.getString(R.string.game_boost_btn)
        } else {
            holder?.actionButton?.text = CleanBooster.context.getString(R.string.game_remove)
        }

        holder?.container?.setOnClickListener {
            if (!selectionMode) {
                callback.onPackageSelected(game.packageName)
            } else {
                // Removes by object rather than by position, so the game bound to this row is
                // removed even after earlier removals shift positions.
                games.remove(game)
                notifyDataSetChanged()
                // With the list empty there is no row left to long-press, so the mode is reset
                // here. Otherwise a list later passed to setGames would open in remove mode.
                if (games.size < 1) {
                    selectionMode = false
                }
                // Deletes every stored row whose package name matches.
                GameDbHelper.getInstance().removeGame(game.packageName)
            }
        }

        // A long press switches between boosting and removing games
        holder?.container?.setOnLongClickListener {
            selectionMode = !selectionMode
            notifyDataSetChanged()
            true
        }
    }

    override fun getItemCount(): Int {
        return games.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameListAdapter.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.bv, parent, false)
        return ViewHolder(v)
    }

    /**
     * Replaces the list without touching selectionMode.
     */
    fun setGames(gameList: ArrayList<Game>) {
        games = gameList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.ej) as ImageView
        val title: TextView = itemView.findViewById(R.id.n2) as TextView
        val actionButton: TextView = itemView.findViewById(R.id.ml) as TextView
        val container: LinearLayout = itemView.findViewById(R.id.h4) as LinearLayout
    }

}
