// Stand-in for Firebase Remote Config (not reached here). Its "server" is the properties file
// named by the system property remote.config; with none set there is nothing to fetch.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.io.File
import java.io.IOException
import java.util.Properties

val Firebase.remoteConfig get() = FirebaseRemoteConfig

object FirebaseRemoteConfig {
    private val active = Properties()

    /** Fetches the values and activates them; the result is true when a value changed. */
    fun fetchAndActivate(): Task<Boolean> {
        val fetched = Properties()
        try {
            System.getProperty("remote.config")?.let { path -> File(path).reader().use { fetched.load(it) } }
        } catch (e: IOException) {
            return Tasks.forException(e)
        }
        val changed = fetched != active
        active.clear()
        active.putAll(fetched)
        return Tasks.forResult(changed)
    }

    /** The active value of key, or "" when it has none. */
    fun getString(key: String): String = active.getProperty(key, "")
}
