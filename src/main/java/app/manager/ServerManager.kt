/*
 * Keeps a process-wide list of proxy servers and picks one that answers a ping. filterFastServer
 * starts one ping per server at once on the IO dispatcher and waits for all of them. It then
 * chooses a random reachable server, saves it as a Profile, selects that profile in the VPN
 * service and stores it in currentServer. pingDelay runs the system ping command, and readStream
 * returns that command's output as text. currentServer is lateinit, so reading it before a
 * successful filterFastServer throws.
 */
package app.manager

import app.profile.ProfileRepository
import com.blankj.utilcode.util.LogUtils
import util.Analytics
import vpn.VpnServiceManager

import com.github.shadowsocks.database.Profile
import com.galbelix.ttranslate.bean.ServerBean

import kotlinx.coroutines.Dispatchers

import java.io.InputStream

import kotlin.coroutines.resume
import kotlin.math.ceil

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object ServerManager {
    lateinit var currentServer: ServerBean
    private val serverListStore = mutableListOf<ServerBean>()

    var serverList: MutableList<ServerBean>
        get() {
            // Returns the live backing list, so any change made through it edits the store
            // directly.
            return serverListStore
        }
        set(serverList) {
            // The setter refills the same list instance instead of replacing it, so references
            // taken earlier from the getter see the new contents.
            serverListStore.apply {
                clear()
                addAll(serverList)
            }
        }

    /**
     * Pings all servers in parallel and activates a random reachable one.
     * Resumes with 1 on success, 2 for an empty list and 3 when no server answered.
     */
    suspend fun filterFastServer(list: List<ServerBean>): Int = suspendCancellableCoroutine { cont ->
        if (list.isEmpty()) {
            // Resumes at once with 2 and launches no coroutine.
            return@suspendCancellableCoroutine cont.resume(2)
        }
        GlobalScope.launch(Dispatchers.IO) {
            val canPingList = arrayListOf<Int>()
            // coroutineScope suspends until every child launch has finished, so the check below
            // sees every ping result.
            coroutineScope {
                list.forEachIndexed { index, serverBean ->
                    launch {
                        LogUtils.dTag("PingServer", "ping server start ------------> ip: ${serverBean.host} name: ${serverBean.nodeLocatedCountryName}")
                        Analytics.logEventWithParams("tt_net_p") { it.putString("mag", serverBean.host) }

                        // With "-w 2" each ping has a two-second deadline, and all pings run at
                        // the same time.
                        val delay = pingDelay(serverBean.host)

                        LogUtils.dTag("PingServer", "ping server end ------------> ip: ${serverBean.host} name: ${serverBean.nodeLocatedCountryName} delay: $delay")
                        // Only positive delays count; a failed ping gives -1.
                        if (delay > 0) {
                            canPingList.add(index)
                            Analytics.logEventWithParams("tt_net_p_true") { it.putString("mag", serverBean.host) }

                        }
                    }
                }
            }
            if (canPingList.size == 0) {
                cont.resume(3)
            } else {
                Analytics.logEvent("tt_net_true1")
                // Shuffling and taking the first entry picks a reachable server at random, not the
                // fastest one. For example, indices [2, 0, 5] may yield 5.
                canPingList.shuffle()
                val server = list[canPingList[0]]
                LogUtils.dTag("PingServer", "choose server ------------> ip: ${server.host} name: ${server.nodeLocatedCountryName}")
                // The id returned by saveProfile is the one handed to selectProfile.
                VpnServiceManager.selectProfile(
                    ProfileRepository.saveProfile(
                        Profile().apply {
                            name = server.nodeLocatedCountryName
                            host = server.host
                            password = server.password
                            remotePort = server.remotePort
                            method = server.method
                        }
                    ).id
                )
                currentServer = server
                Analytics.logEventWithParams("tt_net_true2") { it.putString("mag", currentServer.host) }

                cont.resume(1)
            }
        }
    }

    // Round-trip time parsed from the ping output and rounded up to whole milliseconds, so any reply
    // is at least 1, or -1 on any failure.
    private suspend fun pingDelay(host: String): Int {
        return try {
            val runtime = Runtime.getRuntime()
            val process: Process = runtime.exec(arrayOf("ping", "-c", "1", "-w", "2", host))
            // waitFor blocks until ping exits, and an exit value of 0 means a reply arrived.
            process.waitFor()
            var time = -1
            if (process.exitValue() == 0) {
                val inputStream: InputStream = process.getInputStream()
                val result: String? = readStream(inputStream)
                // Only the first "time=" value in the output is used.
                val regex = Regex("time=[0-9.]+")
                var matchStr = result?.let { regex.find(it)?.value }
                if (matchStr != null) {
                    // For example, "time=23" splits into ["time", "23"], giving 23, and "time=0.045"
                    // gives 1.
                    val strs: List<String> = matchStr.split("=")
                    time = ceil(strs[1].toDouble()).toInt()
                }
            }
            process.destroy()
            time
        } catch (throwable: Throwable) {
            -1
        }
    }

    private fun readStream(`is`: InputStream): String? {
        return try {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8. An exception is logged and gives null, which pingDelay treats as no match and
            // so returns -1.
            val buf = ByteArray(`is`.available())
            `is`.read(buf)
            String(buf, Charsets.UTF_8)
        } catch (e: Throwable) {
            LogUtils.dTag("PingServer", e.message ?: "")
            `is`.close()
            null
        }
    }
}
