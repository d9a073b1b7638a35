/*
 * Tracks the VPN connection state in one StateFlow and drives connecting and stopping. Every state
 * change goes through report, which updates the flow and then the single registered listener.
 * awaitConnectResult picks a server and starts the service with the profile chosen by
 * selectProfile. It then suspends until the flow shows Connected or Stopped. stop cancels the job
 * given to setConnectJob before it stops the service.
 */
package vpn

import app.manager.ServerManager
import app.profile.ProfileRepository
import com.github.shadowsocks.bg.VpnServiceStandIn
import com.github.shadowsocks.bg.BaseService
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

object VpnServiceManager {
    private val state = MutableStateFlow(BaseService.State.Idle)
    private var stateListener: ((BaseService.State) -> Unit)? = null
    private var connectJob: Job? = null
    private var startPending = false
    /**
     * The start value 0 matches no saved profile, because repository ids begin at 1.
     */
    private var profileId = 0L

    fun getConnectState() = state.value

    fun setStateListener(listener: ((BaseService.State) -> Unit)?) {
        stateListener = listener
    }

    fun setConnectJob(job: Job) {
        connectJob = job
    }

    fun isStartPending() = startPending

    fun setStartPending(pending: Boolean) {
        startPending = pending
    }

    fun selectProfile(id: Long) {
        profileId = id
    }

    private fun report(newState: BaseService.State) {
        state.value = newState
        stateListener?.invoke(newState)
    }

    /**
     * Chooses a server and starts the VPN with it: 1 once connected, 3 when it stopped instead, or
     * the 2 or 3 of filterFastServer.
     */
    suspend fun awaitConnectResult(): Int {
        val code = ServerManager.filterFastServer(ServerManager.serverList)
        if (code != 1) return code
        // The !! requires selectProfile to have named a saved profile first; otherwise this throws
        // NullPointerException.
        VpnServiceStandIn.start(ProfileRepository.getProfile(profileId)!!, ::report)
        // first also checks the current value, so the call returns as soon as the flow holds
        // Connected (1) or Stopped (3).
        return if (state.first { it == BaseService.State.Connected || it == BaseService.State.Stopped } == BaseService.State.Connected) 1 else 3
    }

    fun onConnected() = report(BaseService.State.Connected)

    fun stop() {
        connectJob?.cancel()
        VpnServiceStandIn.stop(::report)
    }
}
