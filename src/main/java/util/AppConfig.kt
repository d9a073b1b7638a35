package util

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

/**
 * Ad switches from the remote config; only "false" turns one off, so an empty value leaves it on.
 */
object AppConfig {
    fun getInstance() = this

    fun isAdEnabled() = Firebase.remoteConfig.getString("tools_ad_enabled") != "false"

    fun isBackAdEnabled() = Firebase.remoteConfig.getString("tools_back_ad_enabled") != "false"
}
