/*
 * Shows a list of language names with a radio button each and switches the app language when the
 * user taps another row. Names and codes come from two string arrays read by index, and the row
 * whose code equals the language in MainConfig starts out checked. A tap passes the code to
 * LanguageUtils. Only if that succeeds is the code saved to MainConfig, the persistent
 * notification refreshed and a language-changed message sent on MessageBus. The screen then closes
 * either way.
 */
package com.albetix.clean.home.menu.settings

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.matrix.framework.message.MessageBus
import com.matrix.framework.ui.activity.DarkmagicAppCompatActivity
import com.albetix.clean.notify.NotificationHelper
import com.space.clean.R
import com.albetix.clean.base.config.MainConfig
import com.albetix.clean.base.config.SettingsConfig
import com.albetix.clean.base.util.LanguageUtils

class LanguageActivity : DarkmagicAppCompatActivity() {

    private lateinit var languageList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ab)
        initViews()
    }

    private fun initViews() {
        findViewById<View>(R.id.gg).setOnClickListener { finish() }
        languageList = findViewById(R.id.jp)
        languageList.setHasFixedSize(true)
        languageList.isNestedScrollingEnabled = false
        languageList.layoutManager = LinearLayoutManager(this)
        // The adapter takes this activity as its context, and its click handler casts the context
        // back to LanguageActivity to finish it.
        languageList.adapter = LanguageAdapter(this)
    }

    /**
     * Keeps one checked row across rebinds through selectionStates rather than a RadioGroup,
     * because each row's radio button sits in its own item view.
     */
    class LanguageAdapter constructor(val context: Context) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

        /**
         * labels and codes are paired by index, so entry i of one must match entry i of the other.
         * getItemCount counts only labels, so codes needs at least as many entries or bindItem
         * fails on the last rows.
         */
        private val labels: Array<String> = context.resources.getStringArray(R.array.language_names)
        private val codes: Array<String> = context.resources.getStringArray(R.array.language_codes)
        /**
         * Maps an adapter position to its checked state. A position is added only once its row has
         * been bound.
         */
        private val selectionStates = HashMap<Int, Boolean>()

        override fun onBindViewHolder(viewHolder: LanguageViewHolder, position: Int) {
            bindItem(viewHolder, position)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LanguageViewHolder {
            return inflateItem(viewGroup, viewType)
        }

        override fun getItemCount(): Int {
            return labels.size
        }

        fun inflateItem(viewGroup: ViewGroup?, viewType: Int): LanguageViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.bx, viewGroup, false)
            return LanguageViewHolder(itemView)
        }

        /**
         * Sets the row label and checked state, then attaches a click handler that moves the check
         * to this row and applies its language code.
         */
        fun bindItem(viewHolder: LanguageViewHolder?, position: Int) {
            val label = labels[position]
            val code = codes[position]
            viewHolder?.titleView?.text = label
            val currentCode = MainConfig.Companion.instance.language
            // Without a stored selection, the row of the configured language is checked
            val selected = selectionStates[position] ?: (currentCode == code)
            viewHolder?.radioButton?.isChecked = selected
            // Saving the state lets a later rebind reuse it instead of comparing against the
            // config again.
            selectionStates[position] = selected
            viewHolder?.container?.setOnClickListener {
                // Tapping the row that is already checked does nothing and keeps the screen open.
                if (!viewHolder.radioButton.isChecked) {
                    // Clears only positions bound so far. Example: rows 0 and 1 are stored as true
                    // and false, and row 2 is tapped. The map becomes 0 false, 1 false, 2 true,
                    // and notifyDataSetChanged redraws the rows from these values.
                    for (key in selectionStates.keys) {
                        selectionStates[key] = false
                    }
                    selectionStates[position] = true
                    notifyDataSetChanged()
                    // The new code is saved only when setLanguage returns true. The activity
                    // finishes whether or not it does.
                    val success = LanguageUtils.setLanguage(context, code)
                    if (success) {
                        MainConfig.Companion.instance.language = code
                        // The persistent notification is shown again only when the notification
                        // switch is on, so turning it off stays in effect.
                        if (SettingsConfig.Companion.instance.notificationSwitch) {
                            NotificationHelper.showPersistentNotification()
                        }
                        MessageBus.send("com.darkmagic.android.framework.message.event.ACTION_LANGUAGE_CHANGED")
                    }
                    (context as LanguageActivity).finish()
                }
            }
        }

        /**
         * Looks up the row container, title and radio button once per inflated item view so
         * bindItem can reuse them.
         */
        class LanguageViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val container: RelativeLayout = itemView.findViewById(R.id.h8)
            val titleView: TextView = itemView.findViewById(R.id.mn)
            val radioButton: RadioButton = itemView.findViewById(R.id.j_)
        }
    }
}
