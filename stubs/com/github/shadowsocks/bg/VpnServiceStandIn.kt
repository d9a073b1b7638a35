// Stand-in for the shadowsocks VPN service (not served; no tunnel is opened): it reports the states
// the app shows, Connected while a TCP connection to the profile's server stays open.
package com.github.shadowsocks.bg

import com.github.shadowsocks.database.Profile
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.concurrent.thread

object VpnServiceStandIn {
    private var socket: Socket? = null

    /** Reports Connecting, then Connected when the server accepts within 2 s, else Stopped. */
    fun start(profile: Profile, report: (BaseService.State) -> Unit) {
        report(BaseService.State.Connecting)
        thread {
            report(
                try {
                    socket = Socket().apply { connect(InetSocketAddress(profile.host, profile.remotePort), 2000) }
                    BaseService.State.Connected
                } catch (e: IOException) {
                    BaseService.State.Stopped
                }
            )
        }
    }

    fun stop(report: (BaseService.State) -> Unit) {
        report(BaseService.State.Stopping)
        socket?.close()
        socket = null
        report(BaseService.State.Stopped)
    }
}
