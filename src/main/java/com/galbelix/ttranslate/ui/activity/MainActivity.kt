/*
 * Runs the main screen with its translate and VPN pages, and drives the VPN connection. Tab clicks
 * go through showPage, which toggles page visibility and tab selection and then publishes the
 * index to MainViewModel. The connect button either stops a live connection or starts one. When
 * VpnService.prepare returns an intent, the user first passes through the system consent screen,
 * and the answer comes back in vpnConsent. VPNViewModel observes the activity lifecycle, and its
 * state and result LiveData drive the label, the button text and the no-network toast.
 */
package com.galbelix.ttranslate.ui.activity

import android.net.VpnService
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import app.manager.ActivityLifeManager
import com.galbelix.ttranslate.R
import com.galbelix.ttranslate.databinding.ActivityMainBinding
import com.galbelix.ttranslate.viewmodel.MainViewModel
import com.galbelix.ttranslate.viewmodel.VPNViewModel
import com.github.shadowsocks.bg.BaseService
import util.ToastHelper
import vpn.VpnServiceManager

/**
 * Two pages switched by the tabs: translate (index 0) and VPN (index 1).
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {
    private val mainViewModel: MainViewModel by viewModels()
    private val vpnViewModel: VPNViewModel by viewModels()
    /**
     * Inflated on first access; every later access, including getBinding, returns the same
     * instance.
     */
    private val mainBinding by lazy { ActivityMainBinding.inflate(layoutInflater) }
    private var currentIndex = 0

    // The start stays pending when consent is refused, so the view model falls back to Idle on resume.
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Reset whatever the answer was, because skipLoading was set just before the consent
        // screen opened so that coming back from it does not count as a return from background.
        ActivityLifeManager.skipLoading(false)
        if (it.resultCode == RESULT_OK) {
            VpnServiceManager.setStartPending(false)
            vpnViewModel.startConnect()
        }
    }

    override fun getBinding() = mainBinding

    fun getViewModel() = mainViewModel

    fun getCurrentIndex() = currentIndex

    override fun initData() = lifecycle.addObserver(vpnViewModel)

    override fun initView() {
        mainBinding.tabTranslate.setOnClickListener { showPage(0) }
        mainBinding.tabVpn.setOnClickListener { showPage(1) }
        mainBinding.btnConnect.setOnClickListener { connectOrStop() }
        // Seeds the label from the manager so it is correct before the first state update arrives.
        mainBinding.tvVpnState.text = VpnServiceManager.getConnectState().name
        mainBinding.tabTranslate.isSelected = true
    }

    override fun observeData() {
        vpnViewModel.state.observe(this) {
            mainBinding.tvVpnState.text = it.name
            mainBinding.btnConnect.setText(if (it == BaseService.State.Connected) R.string.disconnect else R.string.connect)
        }
        vpnViewModel.result.observe(this) {
            // Only result 4 shows the no-network toast; every other code is ignored here.
            if (it == 4) ToastHelper.show(this, getString(R.string.no_network))
        }
    }

    private fun showPage(index: Int) {
        currentIndex = index
        mainBinding.translatePage.isVisible = index == 0
        mainBinding.vpnPage.isVisible = index == 1
        mainBinding.tabTranslate.isSelected = index == 0
        mainBinding.tabVpn.isSelected = index == 1
        mainViewModel.pageIndex.value = index
    }

    /** Connecting first asks for the user's VPN consent when the system has none yet. */
    private fun connectOrStop() {
        if (vpnViewModel.state.value == BaseService.State.Connected) return vpnViewModel.stopConnect()
        val consent = VpnService.prepare(this) ?: return vpnViewModel.startConnect()
        // Marked before the consent screen opens, so a start waiting on the user is not taken for
        // an idle state.
        VpnServiceManager.setStartPending(true)
        ActivityLifeManager.skipLoading(true)
        vpnConsent.launch(consent)
    }
}
