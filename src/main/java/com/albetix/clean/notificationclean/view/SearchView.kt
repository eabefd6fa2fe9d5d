/*
 * Builds its own EditText and clear TextView in code. It reports to a single listener, obtained by
 * casting the attached activity, and reports nothing before attachActivity. Every edit reaches
 * onQueryTextChange, including the one the clear button causes. The search action hides the
 * keyboard and then submits the current text.
 */
package com.albetix.clean.notificationclean.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A one-line search box with a clear button. The attached activity, when it is an
 * OnQueryListener, hears each change of the text, the search key and the clear button.
 */
class SearchView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnQueryListener {
        fun onQueryTextSubmit(query: String)

        fun onQueryTextChange(newText: String)

        fun onSearchClosed()
    }

    private val editText = EditText(context)
    private val clearView = TextView(context)
    private var activity: Activity? = null
    private var listener: OnQueryListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        editText.setSingleLine(true)
        editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // Width 0 with weight 1 gives the text field all the width the clear button leaves free.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        clearView.text = "\u00D7"
        clearView.textSize = 20f
        // Padding is in raw pixels, not dp.
        clearView.setPadding(24, 0, 24, 0)
        addView(clearView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Fires for typed text and for setText alike; a null Editable is reported as an
                // empty query.
                listener?.onQueryTextChange(s?.toString() ?: "")
            }
        })
        // Accepts the search action, or an Enter key event from keyboards that send another action
        // id. Returning true consumes it; returning false lets the default handling run.
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard()
                listener?.onQueryTextSubmit(editText.text.toString())
                true
            } else {
                false
            }
        }
        clearView.setOnClickListener {
            // Emptying the text fires afterTextChanged first, so the listener hears
            // onQueryTextChange with an empty string before onSearchClosed.
            editText.setText("")
            hideKeyboard()
            listener?.onSearchClosed()
        }
    }

    fun attachActivity(activity: Activity) {
        this.activity = activity
        // The safe cast yields null for an activity that is not an OnQueryListener, and every
        // callback is then dropped. Calling this again replaces both fields.
        listener = activity as? OnQueryListener
    }

    fun setHint(hint: String) {
        editText.hint = hint
    }

    private fun hideKeyboard() {
        // Uses the view's own context when no activity is attached. The token belongs to the text
        // field's window.
        val imm = (activity ?: context).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
