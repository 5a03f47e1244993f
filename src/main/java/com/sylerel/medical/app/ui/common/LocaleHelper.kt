/*
 * onAttach turns StaticData.lang into a Locale, sets it as the JVM default, remembers it, and
 * returns a context whose resources use it. It should run each time a context is attached so that
 * a changed language takes effect.
 */
package com.sylerel.medical.app.ui.common

import android.content.Context
import android.content.res.Configuration
import com.sylerel.medical.app.data.models.StaticData
import java.util.Locale

/** Gives contexts the locale of the app's language, StaticData.lang. */
object LocaleHelper {
    private var current: Locale? = null

    @JvmStatic
    fun onAttach(context: Context): Context {
        val locale = getLocaleForLang(StaticData.lang)
        current = locale
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    @JvmStatic
    fun getLocaleForLang(lang: String): Locale = Locale.forLanguageTag(lang)

    /**
     * Before any onAttach this is derived from StaticData.lang directly.
     */
    @JvmStatic
    fun getCurrentLocale(): Locale = current ?: getLocaleForLang(StaticData.lang)
}
