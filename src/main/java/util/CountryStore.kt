/*
 * Saves and reads one country string in private preferences; a read before any save gives null.
 */
package util

import android.content.Context
import com.galbelix.ttranslate.App

object CountryStore {
    private val prefs get() = App.application.getSharedPreferences("country", Context.MODE_PRIVATE)

    fun getCountry(): String? = prefs.getString("country", null)

    fun setCountry(country: String) = prefs.edit().putString("country", country).apply()
}
