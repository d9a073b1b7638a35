/*
 * Runs a VPN connect and disconnect flow and publishes it through the state and result LiveData.
 * Service state changes reach state through a listener that is set in onCreate and cleared in
 * onDestroy. startConnect hands its coroutine to VpnServiceManager as the connect job and then
 * posts a numeric outcome to result.
 */
package com.galbelix.ttranslate.viewmodel

import ads.AdSlot
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.NetworkUtils
import com.github.shadowsocks.bg.BaseService
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import util.Analytics
import vpn.VpnServiceManager

class VPNViewModel : ViewModel(), DefaultLifecycleObserver {
  val state = MutableLiveData<BaseService.State>()
  val result = MutableLiveData<Int>()

  /**
   * postValue lets the manager call this listener from any thread.
   */
  private val stateListener: (BaseService.State) -> Unit = {
    state.postValue(it)
  }

  fun startConnect() {
    if (!NetworkUtils.isConnected()) {
      // With no network, report 4 and launch nothing.
      result.value = 4
      return
    }

    Analytics.logEvent("tt_net_start")

    VpnServiceManager.setConnectJob(
        viewModelScope
            .launch {
              state.value = BaseService.State.Connecting

              // stays 3 unless the connection status arrives in time
              var isSuccess = 3
              // The block ends only when all three children finish, so connecting takes at least
              // 2000 ms; at 17000 ms the children are cancelled.
              withTimeoutOrNull(17000) {
                launch { delay(2000) } // minimum duration
                launch { isSuccess = VpnServiceManager.awaitConnectResult() } // connection status
                launch { AdSlot.VI.load()?.join() } // connection probe
              }

              // Only 1 counts as connected; any other value, including 3 after a timeout, resets
              // state to Stopped.
              if (isSuccess == 1) {
                VpnServiceManager.onConnected()
              } else state.value = BaseService.State.Stopped

              result.setValue(isSuccess)
            }
    )
  }

  fun stopConnect() {
    Analytics.logEvent("tt_net_dis")
    state.value = BaseService.State.Stopping
    viewModelScope.launch {
      withTimeoutOrNull(6000) {
        // The awaits run one after another, so DisI starts loading only after the 2000 ms delay,
        // all within a 6000 ms cap.
        async { delay(2000) }.await()
        async { AdSlot.DisI.load()?.join() }.await()
      }
      // This runs whether or not the timeout fired.
      VpnServiceManager.stop()
    }
  }

  override fun onCreate(owner: LifecycleOwner) {
    VpnServiceManager.setStateListener(stateListener)
  }

  override fun onDestroy(owner: LifecycleOwner) {
    VpnServiceManager.setStateListener(null)
  }

  override fun onResume(owner: LifecycleOwner) {
    // after a pending start, fall back to idle unless the connection came up
    if (VpnServiceManager.isStartPending()) {
      VpnServiceManager.setStartPending(false)
      viewModelScope.launch {
        delay(200)
        if (state.value != BaseService.State.Connected) state.value = BaseService.State.Idle
      }
    }
  }
}
