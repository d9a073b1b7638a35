// Stand-in for the shadowsocks library's server profile (not served), with the members the app calls.
package com.github.shadowsocks.database

class Profile {
    var id = 0L
    var name = ""
    var host = ""
    var password = ""
    var remotePort = 0
    var method = ""
}
