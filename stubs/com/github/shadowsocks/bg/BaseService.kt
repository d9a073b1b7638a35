// Stand-in for the shadowsocks library (not served): the states of its VPN service.
package com.github.shadowsocks.bg

object BaseService {
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }
}
