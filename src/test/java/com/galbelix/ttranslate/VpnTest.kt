/*
 * Drives the VPN side of the app through its server list, remote config, connect button and
 * consent flow. Server lists are delivered by writing a properties file whose path is set in the
 * remote.config system property; the test Remote Config object reads that file on each fetch. The
 * test VPN service reports Connected only while a TCP connection to the chosen server is open, so
 * the tests steer results with loopback sockets. The numbers asserted on vpn.result and
 * filterFastServer are the app's outcome codes as checked here.
 */
package com.galbelix.ttranslate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModelProvider
import app.manager.ActivityLifeManager
import app.manager.RemoteConfigManager
import app.manager.ServerManager
import com.galbelix.ttranslate.bean.ServerBean
import com.galbelix.ttranslate.ui.activity.MainActivity
import com.galbelix.ttranslate.viewmodel.VPNViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import vpn.VpnServiceManager
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.Base64

class VpnTest : AppTest() {
    /**
     * Binds an ephemeral port and closes it at once, leaving a port where nothing listens, so
     * connections to it are refused.
     */
    private val closedPort = ServerSocket(0).use { it.localPort }

    @After
    fun noRemoteConfig() {
        // Clears the property so a fetch in a later test finds no file and reads an empty config.
        System.clearProperty("remote.config")
    }

    /** Puts a loopback server list in the remote config's file and fetches it, as a remote change. */
    private fun serveLoopback(port: Int) {
        // The list travels Base64-encoded under tools_remote_server_config_v2, with the port given
        // as a string.
        val list = """[{"host":"127.0.0.1","remotePort":"$port","nodeLocatedCountryName":"Here"}]"""
        val file = File.createTempFile("remote", ".properties").apply { deleteOnExit() }
        file.writeText("tools_remote_server_config_v2=" + Base64.getEncoder().encodeToString(list.toByteArray()))
        System.setProperty("remote.config", file.path)
        RemoteConfigManager.fetchRemoteConfig()
        idle()
    }

    /** The VPN page, with consent to VPNs given unless consent is the system's request for it. */
    private fun vpnPage(consent: Intent? = null): Pair<MainActivity, VPNViewModel> {
        // With a null result, VpnService.prepare reports that consent is already held; with an
        // intent, the app must launch that intent for a result.
        ShadowVpnService.setPrepareResult(consent)
        val main = buildActivity(MainActivity::class.java).setup().get()
        main.getBinding().tabVpn.performClick()
        return main to ViewModelProvider(main)[VPNViewModel::class.java]
    }

    @Test
    fun remoteConfigGivesServersAndStoresCountryOnce() {
        // Six servers are listed before any remote list is fetched.
        assertEquals(6, ServerManager.serverList.size)
        serveLoopback(closedPort)
        assertEquals(listOf("127.0.0.1"), ServerManager.serverList.map { it.host })
        assertEquals(closedPort, ServerManager.serverList[0].remotePort)
        RemoteConfigManager.ensureCountry()
        // One tt_oneOpen event is expected, alongside two tt_find value=US events.
        assertEquals(1, events().count { it == "tt_oneOpen" })
        assertEquals(2, events().count { it == "tt_find value=US" })
    }

    @Test
    fun serverChoiceCodes() = runBlocking {
        // An empty list gives 2 and a list with only an unreachable host gives 3; once a loopback
        // server joins the list, the code is 1 and that server becomes current.
        assertEquals(2, ServerManager.filterFastServer(emptyList()))
        assertEquals(3, ServerManager.filterFastServer(listOf(ServerBean(host = "unreachable.invalid"))))
        val loopback = ServerBean(host = "127.0.0.1", remotePort = closedPort)
        assertEquals(1, ServerManager.filterFastServer(listOf(ServerBean(host = "unreachable.invalid"), loopback)))
        assertEquals(loopback, ServerManager.currentServer)
    }

    @Test
    fun connectsAndDisconnects() = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { server ->
        serveLoopback(server.localPort)
        val (main, vpn) = vpnPage()
        val state = main.getBinding().tvVpnState
        main.getBinding().btnConnect.performClick()
        // Connecting is reported before the connection attempt finishes on its own thread.
        assertEquals("Connecting", state.text)
        waitUntil { vpn.result.value != null }
        // The listening server accepts within the 2-second connect limit, so the result is 1 and
        // the state is Connected.
        assertEquals(1, vpn.result.value)
        assertEquals("Connected", state.text)
        main.getBinding().btnConnect.performClick()
        assertEquals("Stopping", state.text)
        waitUntil { state.text == "Stopped" }
    }

    @Test
    fun connectFailsOnClosedPortAndWithoutNetwork() {
        serveLoopback(closedPort)
        val (main, vpn) = vpnPage()
        main.getBinding().btnConnect.performClick()
        waitUntil { vpn.result.value != null }
        // The refused connection reports Stopped, and the result is 3.
        assertEquals(3, vpn.result.value)
        assertEquals("Stopped", main.getBinding().tvVpnState.text)
        val connectivity = main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        main.getBinding().btnConnect.performClick()
        // Without a network the result is 4 straight after the click, with no waiting.
        assertEquals(4, vpn.result.value)
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun connectGivesUpWithThreeAfterSeventeenSeconds() = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
        // Fills the server's accept queue, so the VPN's own connection waits unanswered.
        try { while (true) Socket().connect(server.localSocketAddress, 300) } catch (e: SocketTimeoutException) {}
        serveLoopback(server.localPort)
        val (main, vpn) = vpnPage()
        main.getBinding().btnConnect.performClick()
        // Idles for 17 seconds while the VPN's connection attempt to the full server gets no
        // answer.
        idle(17_000)
        waitUntil { vpn.result.value != null }
        assertEquals(3, vpn.result.value)
        assertEquals("Stopped", main.getBinding().tvVpnState.text)
    }

    @Test
    fun consentRefusedFallsBackToIdleAndGivenConnects() {
        serveLoopback(closedPort)
        val (main, vpn) = vpnPage(Intent("consent"))
        val controller = shadowOf(main)
        main.getBinding().btnConnect.performClick()
        // The flag is set while the system consent screen is pending.
        assertTrue(ActivityLifeManager.isSkipLoading)
        val consent = controller.nextStartedActivityForResult.intent
        controller.receiveResult(consent, Activity.RESULT_CANCELED, null)
        // Refusing consent leaves a start pending; the next resume then settles the state to Idle.
        assertTrue(VpnServiceManager.isStartPending())
        vpn.onResume(main)
        idle(300)
        assertEquals("Idle", main.getBinding().tvVpnState.text)
        main.getBinding().btnConnect.performClick()
        // Granting consent on the second attempt moves the state on to Connecting.
        controller.receiveResult(controller.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals("Connecting", main.getBinding().tvVpnState.text)
        waitUntil { vpn.result.value != null }
        // Once a result arrives, the flag is cleared again.
        assertFalse(ActivityLifeManager.isSkipLoading)
    }
}
