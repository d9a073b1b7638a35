package util

import android.os.Bundle
import android.util.Log

/**
 * Writes each event with its params to the log; no analytics service is linked.
 */
object Analytics {
    fun logEvent(name: String) = logEventWithParams(name) {}

    fun logEventWithValue(name: String, value: String?) = logEventWithParams(name) { it.putString("value", value) }

    fun logEventWithParams(name: String, params: (Bundle) -> Unit) {
        val bundle = Bundle().also(params)
        Log.i("Analytics", name + bundle.keySet().joinToString("") { " $it=${bundle.getString(it)}" })
    }
}
