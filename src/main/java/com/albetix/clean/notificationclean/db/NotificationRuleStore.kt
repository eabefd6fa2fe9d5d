package com.albetix.clean.notificationclean.db

import android.graphics.Bitmap
import com.albetix.clean.base.CleanBooster
import com.matrix.framework.config.BaseConfig

/**
 * Per-app rules of the notification cleaner, kept in SharedPreferences: for each package its app
 * name and whether its notifications are cleaned.
 */
class NotificationRuleStore private constructor() : BaseConfig("notification_clean_rules") {

    class NotificationRule(val appName: String, val packageName: String, var enabled: Boolean) {
        var icon: Bitmap? = null
        /**
         * Pinned rules are listed last; the store pins the app's own rule.
         */
        var pinned: Boolean = false
    }

    /**
     * Null while no app has a rule yet, which means notifications of every app are cleaned.
     */
    fun loadRules(): List<NotificationRule>? {
        val rules = getAll()
        return if (rules.isEmpty()) null else rules
    }

    fun getAll(): ArrayList<NotificationRule> {
        val rules = ArrayList<NotificationRule>()
        val ownPackage = CleanBooster.context.packageName
        for ((key, value) in preferences.all) {
            if (key.startsWith(namePrefix) && value is String) {
                val packageName = key.substring(namePrefix.length)
                val rule = NotificationRule(value, packageName, getBoolean(enabledPrefix + packageName))
                rule.pinned = packageName == ownPackage
                rules.add(rule)
            }
        }
        return rules
    }

    fun addRule(packageName: String, appName: String, enabled: Boolean) {
        preferences.edit()
                .putString(namePrefix + packageName, appName)
                .putBoolean(enabledPrefix + packageName, enabled)
                .apply()
    }

    fun removeRule(packageName: String) {
        preferences.edit()
                .remove(namePrefix + packageName)
                .remove(enabledPrefix + packageName)
                .apply()
    }

    fun setEnabled(packageName: String, enabled: Boolean) {
        putBoolean(enabledPrefix + packageName, enabled)
    }

    companion object {
        private const val namePrefix = "name:"
        private const val enabledPrefix = "enabled:"

        @JvmStatic
        val instance: NotificationRuleStore by lazy { NotificationRuleStore() }
    }
}
