package util

/**
 * Ad switches from the remote config; only "false" turns one off, so an empty value leaves it on.
 */
object AppConfig {
    fun getInstance() = this

    fun isAdEnabled() = h5.a.a(d5.a.a).j("tools_ad_enabled") != "false"

    fun isBackAdEnabled() = h5.a.a(d5.a.a).j("tools_back_ad_enabled") != "false"
}
