/*
 * Reads and applies the app's display language. initLanguage takes the code stored in MainConfig,
 * or derives one from the system locale with matchSystemLanguage when none is stored. setLanguage
 * turns a code such as "pt_br" into a Locale and writes it into the context's resource
 * configuration. The string arrays language_codes and language_names must be the same length and
 * aligned by index. Both matchSystemLanguage and getLanguageName fall back to entry 0 when they
 * are not.
 */
package com.albetix.clean.base.util

import android.content.Context
import android.os.Build
import android.text.TextUtils

import com.matrix.framework.log.LogUtils
import com.space.clean.R
import com.albetix.clean.base.CleanBooster
import com.albetix.clean.base.config.MainConfig

import java.util.Locale

object LanguageUtils {
    /**
     * Reports the language of the resources' current configuration, which can differ from the code
     * stored in MainConfig.
     */
    fun getAppLanguage(context: Context): String? {
        return getLocale(context).language
    }

    private fun getLocale(context: Context): Locale {
        val resources = context.resources
        val configuration = resources.configuration
        // On API 24 and up the configuration holds a locale list, and only its first entry is
        // used. Older versions read the single locale field instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.locales[0]
        } else {
            configuration.locale
        }
    }

    fun getDefaultLanguage(): String? {
        val locale = Locale.getDefault()
        return locale.language
    }

    fun initLanguage(context: Context) {
        val language = MainConfig.Companion.instance.language
        LogUtils.i("LanguageUtils", "Init language code: $language")
        // An empty stored code means nothing has been chosen yet. The matched code is written back
        // so that later calls take the first branch.
        if (language.isNotEmpty()) {
            setLanguage(context, language)
        } else {
            val code = matchSystemLanguage()
            setLanguage(context, code)
            MainConfig.Companion.instance.language = code
        }
    }

    /**
     * The configuration is rewritten only when language or country differs, and
     * updateConfiguration mutates this context's Resources in place. The method always returns
     * true, so setLanguage returns false only for an empty code.
     */
    private fun updateLocale(context: Context, locale: Locale): Boolean {
        val resources = context.resources
        val configuration = resources.configuration
        val oldLocale = getLocale(context)
        if (oldLocale.language != locale.language || oldLocale.country != locale.country) {
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return true
    }

    fun setLanguage(context: Context, languageCode: String): Boolean {
        if (TextUtils.isEmpty(languageCode)) {
            return false
        }
        return updateLocale(context, toLocale(languageCode))
    }

    /**
     * Splits on "_". "pt_br" gives ["pt","br"], which becomes Locale("pt","BR"). "en" gives one
     * part and an empty country. A three-part code keeps only its language, and an empty string
     * yields a language of "".
     */
    fun toLocale(languageCode: String): Locale {
        val codes = languageCode.split("_")
        var language = ""
        var country = ""
        if (codes.isNotEmpty()) {
            language = codes[0]
        }
        if (codes.size == 2) {
            country = codes[1].uppercase(Locale.getDefault())
        }
        return Locale(language, country)
    }

    /**
     * Tries an exact match on "language_COUNTRY" first; for a system locale zh/TW that is "zh_TW".
     * If that fails, the first code in array order that starts with the bare language wins, so
     * "zh" picks whichever "zh…" entry comes first. With no match at all, it returns the first
     * code.
     */
    fun matchSystemLanguage(): String {
        val resources = CleanBooster.context.resources
        val languageNames = resources.getStringArray(R.array.language_names)
        val languageCodes = resources.getStringArray(R.array.language_codes)
        var language = languageCodes[0]
        val numLanguage = languageCodes.size
        // When the arrays are misaligned, indexes cannot be trusted, so it returns the default
        // without matching.
        if (numLanguage != languageNames.size) {
            LogUtils.e("LanguageUtils", "Language array error")
            return language
        }
        val locale = resources.configuration.locale
        var systemLanguage = locale.language
        val systemCountry = locale.country
        if (!TextUtils.isEmpty(systemCountry)) {
            systemLanguage = systemLanguage + "_" + systemCountry
        }
        val matchIndex = languageCodes.indexOf(systemLanguage)
        if (matchIndex >= 0) {
            language = languageCodes[matchIndex]
        } else {
            systemLanguage = locale.language
            for (i in 0 until numLanguage) {
                val code = languageCodes[i]
                if (code.startsWith(systemLanguage)) {
                    language = languageCodes[i]
                    break
                }
            }
        }
        return language
    }

    /**
     * Matches the stored code by exact equality. If nothing matches, or the arrays differ in
     * length, the first name is returned.
     */
    fun getLanguageName(): String? {
        val resources = CleanBooster.context.resources
        val languageCode = MainConfig.Companion.instance.language
        val languageCodes = resources.getStringArray(R.array.language_codes)
        val languageNames = resources.getStringArray(R.array.language_names)
        var languageName = languageNames[0]
        if (languageNames.size != languageCodes.size) {
            LogUtils.e("LanguageUtils", "Language array error")
            return languageName
        }
        for (i in languageCodes.indices) {
            if (languageCodes[i] == languageCode) {
                languageName = languageNames[i]
                break
            }
        }
        return languageName
    }

}
