/*
 * Keeps the chosen language names in private preferences. Saves are written in the background
 * through apply, and each getter gives null until its name has been saved.
 */
package util

import android.content.Context
import com.galbelix.ttranslate.App

/**
 * The names of the last chosen source and target languages.
 */
object LanguageStore {
    private val prefs get() = App.application.getSharedPreferences("language", Context.MODE_PRIVATE)

    fun saveSource(name: String) = prefs.edit().putString("source", name).apply()

    fun saveTarget(name: String) = prefs.edit().putString("target", name).apply()

    fun getSource(): String? = prefs.getString("source", null)

    fun getTarget(): String? = prefs.getString("target", null)
}
