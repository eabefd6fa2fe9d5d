/*
 * Three boolean flags stored through BaseConfig's getBoolean and putBoolean, each under a fixed
 * key with its own default. The constructor is private, so the one lazily built instance is the
 * only way to reach them.
 */
package com.albetix.clean.notificationclean.db

import com.matrix.framework.config.BaseConfig

/**
 * The notification cleaner's settings, kept in SharedPreferences: whether cleaning is on, whether
 * the user has asked for listener access from the guide, and whether the list still shows its
 * example row.
 */
class NotificationSettingStore private constructor() : BaseConfig("notification_clean_settings") {

    /**
     * Off until the guide or the settings screen turns it on.
     */
    var cleanEnabled: Boolean
        get() = getBoolean(cleanEnabledKey, false)
        set(value) = putBoolean(cleanEnabledKey, value)

    /**
     * False until something sets it, so a fresh install reads it as not yet requested.
     */
    var permissionRequested: Boolean
        get() = getBoolean(permissionRequestedKey, false)
        set(value) = putBoolean(permissionRequestedKey, value)

    /**
     * On until the first "clean all".
     */
    var showHeader: Boolean
        get() = getBoolean(showHeaderKey, true)
        set(value) = putBoolean(showHeaderKey, value)

    companion object {
        // These key strings are what actually gets stored; renaming one orphans the saved value,
        // and the flag falls back to its default.
        private const val cleanEnabledKey = "notification_clean_enabled"
        private const val permissionRequestedKey = "notification_permission_requested"
        private const val showHeaderKey = "notification_show_header"

        // JvmStatic lets Java code call getInstance() directly; Kotlin's default lazy builds the
        // store once, under a lock, on first access.
        @JvmStatic
        val instance: NotificationSettingStore by lazy { NotificationSettingStore() }
    }
}
