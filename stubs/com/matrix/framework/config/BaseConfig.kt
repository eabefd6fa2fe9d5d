// Stand-in for the maker's framework preferences base (not served anywhere): typed get/put over
// one SharedPreferences file per config name.
package com.matrix.framework.config

import android.content.Context
import android.content.SharedPreferences
import com.matrix.framework.DarkmagicApplication

open class BaseConfig(private val name: String) {

  val preferences: SharedPreferences
    get() = DarkmagicApplication.appContext().getSharedPreferences(name, Context.MODE_PRIVATE)

  fun getInt(key: String, default: Int = 0): Int = preferences.getInt(key, default)

  fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

  fun getLong(key: String, default: Long = 0L): Long = preferences.getLong(key, default)

  fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

  fun getBoolean(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

  fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

  fun getString(key: String, default: String = ""): String = preferences.getString(key, default) ?: default

  fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()
}
