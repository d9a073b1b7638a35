// Stand-in for the shadowsocks library (not served): the states of its VPN service.
package com.github.shadowsocks.bg

enum class a { Idle, Connecting, Connected, Stopping, Stopped }
