// Stand-in for the maker's framework activity base (not served anywhere): a plain AppCompatActivity.
package com.matrix.framework.ui.activity

import android.support.v7.app.AppCompatActivity

open class DarkmagicAppCompatActivity : AppCompatActivity()
