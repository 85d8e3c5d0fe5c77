/*
 * Stores the chosen language code in SharedPreferences and applies it as the locale of a Context.
 * preferences must be assigned before setLocale, changeLanguageRuntime or getActualLanguage is
 * called, or they throw NullPointerException. setLocale returns a new Context whose configuration
 * carries the saved language. changeLanguageRuntime updates the given context's resources in
 * place, saves the code and can restart a screen.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import java.util.Locale

object LanguageHelper {

	private const val LANGUAGE_KEY = "LANGUAGE_KEY"

	var preferences: SharedPreferences? = null

	fun setLocale(c: Context): Context {
		return this.updateResources(c, this.getActualLanguage())
	}

	private fun updateResources(context: Context, countryCode: String): Context {
		// The same code is used for language and country, so "hu" becomes the locale hu_HU.
		val locale = Locale(countryCode.toLowerCase(), countryCode.toUpperCase())
		Locale.setDefault(locale)

		val res: Resources = context.resources
		val configuration: Configuration = res.configuration
		val newConfig = Configuration(configuration)
		newConfig.setLocale(locale)
		return context.createConfigurationContext(newConfig)
	}

	fun changeLanguageRuntime(applicationContext: Context, countryCode: String, screenToRestart: CvActivity? = null) {
		val res = applicationContext.resources
		val dm = res.displayMetrics
		val conf: Configuration = res.configuration
		// Only the language part is set here, so "hu" gives a locale with no country.
		conf.locale = Locale(countryCode.toLowerCase())
		res.updateConfiguration(conf, dm)

		this.saveLanguage(countryCode)

		screenToRestart?.restart()
	}

	private fun saveLanguage(countryCode: String) {
		val sharedPrefs = preferences ?: throw NullPointerException()
		val editor = sharedPrefs.edit()
		editor.putString(LANGUAGE_KEY, countryCode)
		editor.apply()
	}

	/**
	 * When nothing is saved, it falls back to the system language and then to "hu".
	 */
	fun getActualLanguage(): String {
			val sharedPrefs = preferences ?: throw NullPointerException()
			var language: String? = sharedPrefs.getString(LANGUAGE_KEY, null)

			if (language == null) {
				language = Resources.getSystem().configuration.locale.language
			}

			if (language == null) {
				language = "hu"
			}

			return language
		}
}
