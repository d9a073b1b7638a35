package com.galbelix.ttranslate.bean

/**
 * One server of the remote config's list.
 */
class ServerBean(
    val host: String = "",
    val remotePort: Int = 0,
    val password: String = "",
    val method: String = "",
    val nodeLocatedCountryName: String = ""
)
