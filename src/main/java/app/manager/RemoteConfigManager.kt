/*
 * Fills the server list from Firebase Remote Config and records the user's country from the device
 * locale. init first parses whatever config values are active now, then starts an asynchronous
 * fetchAndActivate, then checks the country. When the fetch completes and activates new values,
 * loadServerConfig runs again and replaces ServerManager.serverList. The server config is Base64
 * text that decodes to a JSON array of ServerBean. When the remote key yields no text, a built-in
 * encoded list is parsed instead, so a list exists even before the first fetch succeeds.
 */
package app.manager

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.galbelix.ttranslate.bean.ServerBean
import util.Analytics
import util.Base64Codec
import util.CountryStore
import java.util.Locale

object RemoteConfigManager {
    /**
     * Read once, when the object is first used, and returned by isDebug without being checked
     * again.
     */
    private var debug = AppUtils.isAppDebug()

    /**
     * 检查更新配置
     */
    private fun onConfigFetched(startTime: Long, task: Task<*>) {
        // A failed fetch is ignored, so the previously parsed server list stays in place.
        if (task.isSuccessful) {
            // fetchAndActivate yields true only when newly fetched values were activated. False
            // means the active config did not change, so the list is not parsed again.
            if (task.result as Boolean) {
                LogUtils.i("Config params updated: " + task.result + "|cost time:" + (System.currentTimeMillis() - startTime) + "ms")
                loadServerConfig()
            }
        }
    }

    /**
     * 检查国家
     */
    fun ensureCountry() {
        // The country is stored only the first time, when none is saved yet, and tt_oneOpen is
        // logged only on that run. tt_find is logged with the stored country on every call.
        if (CountryStore.getCountry() == null) {
            CountryStore.setCountry(Locale.getDefault().country)
            Analytics.logEvent("tt_oneOpen")
        }
        Analytics.logEventWithValue("tt_find", CountryStore.getCountry())
    }

    /**
     * 是否debug
     * @return Boolean
     */
    fun isDebug(): Boolean {
        return debug
    }

    /**
     * 初始化
     */
    fun init() {
        loadServerConfig()
        fetchRemoteConfig()
        ensureCountry()
    }

    fun fetchRemoteConfig() {
        // The time is taken before the request so the log in onConfigFetched can show how long the
        // fetch took.
        val startTime = System.currentTimeMillis()
        Firebase.remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task -> onConfigFetched(startTime, task) }
    }

    fun loadServerConfig() {
        val serverConfig =
            Firebase.remoteConfig.getString("tools_remote_server_config_v2")
        // Remote text takes priority over the built-in list whenever the key returns anything.
        if (serverConfig.isNotEmpty()) {
            parseServers(serverConfig)
            LogUtils.i("Remote Server Config:" + Base64Codec.decode(serverConfig))
        } else {
            // Built-in encoded server list, used until a remote value is available.
            parseServers("W3sKCQkiaWNvbiI6ICJDSCIsCgkJIm5vZGVOYW1lIjogIlN3aXR6ZXJsYW5kLVp1cmljaC0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJTd2l0emVybGFuZCIsCgkJImhvc3QiOiAiMTc4LjIwOS41Mi4xMSIsCgkJInJlbW90ZVBvcnQiOiAiNTQ2NDUiLAoJCSJwYXNzd29yZCI6ICJ5aE5mSXdHMlZuN09IV01Mb1NTeFlnPT0iLAoJCSJtZXRob2QiOiAiYWVzLTI1Ni1nY20iLAoJCSJyZW1hcmsiOiAicmVtYXJrIgoJfSwKCXsKCQkiaWNvbiI6ICJBVSIsCgkJIm5vZGVOYW1lIjogIkF1c3RyYWxpYS1TeWRuZXktMSIsCgkJIm5vZGVMb2NhdGVkQ291bnRyeU5hbWUiOiAiQXVzdHJhbGlhIiwKCQkiaG9zdCI6ICIxMzkuMTgwLjE2MS4yMTQiLAoJCSJyZW1vdGVQb3J0IjogIjMzMDMzIiwKCQkicGFzc3dvcmQiOiAiSlFXem8vN2pyUXk1QzZJeUc1SzNjUT09IiwKCQkibWV0aG9kIjogImFlcy0yNTYtZ2NtIiwKCQkicmVtYXJrIjogInJlbWFyayIKCX0sCgl7CgkJImljb24iOiAiR0IiLAoJCSJub2RlTmFtZSI6ICJVbml0ZWRLaW5nZG9tLUxvbmRvbi0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJVbml0ZWRLaW5nZG9tIiwKCQkiaG9zdCI6ICI0NS43Ny4yMzAuMTQ0IiwKCQkicmVtb3RlUG9ydCI6ICI0ODY3NyIsCgkJInBhc3N3b3JkIjogIk9FcHZXMjhOcVBod3JRQTg5UDd6UkE9PSIsCgkJIm1ldGhvZCI6ICJhZXMtMjU2LWdjbSIsCgkJInJlbWFyayI6ICJyZW1hcmsiCgl9LAoJewoJCSJpY29uIjogIkNBIiwKCQkibm9kZU5hbWUiOiAiQ2FuYWRhLVRvcm9udG8tMSIsCgkJIm5vZGVMb2NhdGVkQ291bnRyeU5hbWUiOiAiQ2FuYWRhIiwKCQkiaG9zdCI6ICIyMTYuMTI4LjE3OS4xNzUiLAoJCSJyZW1vdGVQb3J0IjogIjU4MTEyIiwKCQkicGFzc3dvcmQiOiAiak9NZ2xKdkZpWXZJTmVTRmhvemFmZz09IiwKCQkibWV0aG9kIjogImFlcy0yNTYtZ2NtIiwKCQkicmVtYXJrIjogInJlbWFyayIKCX0sCgl7CgkJImljb24iOiAiVVMiLAoJCSJub2RlTmFtZSI6ICJVbml0ZWRTdGF0ZXMtUGlzY2F0YXdheS0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJVbml0ZWRTdGF0ZXMiLAoJCSJob3N0IjogIjIwNy4xNDguMzEuMTU1IiwKCQkicmVtb3RlUG9ydCI6ICI1NjUxMSIsCgkJInBhc3N3b3JkIjogIm9yRDRvTis5UG9jdi81VVFqb2JLbnc9PSIsCgkJIm1ldGhvZCI6ICJhZXMtMjU2LWdjbSIsCgkJInJlbWFyayI6ICJyZW1hcmsiCgl9LAoJewoJCSJpY29uIjogIktSIiwKCQkibm9kZU5hbWUiOiAiU291dGhLb3JlYS1TZW91bC0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJTb3V0aEtvcmVhIiwKCQkiaG9zdCI6ICIxNTguMjQ3LjIyNC4zMCIsCgkJInJlbW90ZVBvcnQiOiAiNTY1NDciLAoJCSJwYXNzd29yZCI6ICIxYm1PemFaQi9KdENnaTAzV3dFL0h3PT0iLAoJCSJtZXRob2QiOiAiYWVzLTI1Ni1nY20iLAoJCSJyZW1hcmsiOiAicmVtYXJrIgoJfQpd")
            LogUtils.i("Local Server Config:" + Base64Codec.decode("W3sKCQkiaWNvbiI6ICJDSCIsCgkJIm5vZGVOYW1lIjogIlN3aXR6ZXJsYW5kLVp1cmljaC0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJTd2l0emVybGFuZCIsCgkJImhvc3QiOiAiMTc4LjIwOS41Mi4xMSIsCgkJInJlbW90ZVBvcnQiOiAiNTQ2NDUiLAoJCSJwYXNzd29yZCI6ICJ5aE5mSXdHMlZuN09IV01Mb1NTeFlnPT0iLAoJCSJtZXRob2QiOiAiYWVzLTI1Ni1nY20iLAoJCSJyZW1hcmsiOiAicmVtYXJrIgoJfSwKCXsKCQkiaWNvbiI6ICJBVSIsCgkJIm5vZGVOYW1lIjogIkF1c3RyYWxpYS1TeWRuZXktMSIsCgkJIm5vZGVMb2NhdGVkQ291bnRyeU5hbWUiOiAiQXVzdHJhbGlhIiwKCQkiaG9zdCI6ICIxMzkuMTgwLjE2MS4yMTQiLAoJCSJyZW1vdGVQb3J0IjogIjMzMDMzIiwKCQkicGFzc3dvcmQiOiAiSlFXem8vN2pyUXk1QzZJeUc1SzNjUT09IiwKCQkibWV0aG9kIjogImFlcy0yNTYtZ2NtIiwKCQkicmVtYXJrIjogInJlbWFyayIKCX0sCgl7CgkJImljb24iOiAiR0IiLAoJCSJub2RlTmFtZSI6ICJVbml0ZWRLaW5nZG9tLUxvbmRvbi0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJVbml0ZWRLaW5nZG9tIiwKCQkiaG9zdCI6ICI0NS43Ny4yMzAuMTQ0IiwKCQkicmVtb3RlUG9ydCI6ICI0ODY3NyIsCgkJInBhc3N3b3JkIjogIk9FcHZXMjhOcVBod3JRQTg5UDd6UkE9PSIsCgkJIm1ldGhvZCI6ICJhZXMtMjU2LWdjbSIsCgkJInJlbWFyayI6ICJyZW1hcmsiCgl9LAoJewoJCSJpY29uIjogIkNBIiwKCQkibm9kZU5hbWUiOiAiQ2FuYWRhLVRvcm9udG8tMSIsCgkJIm5vZGVMb2NhdGVkQ291bnRyeU5hbWUiOiAiQ2FuYWRhIiwKCQkiaG9zdCI6ICIyMTYuMTI4LjE3OS4xNzUiLAoJCSJyZW1vdGVQb3J0IjogIjU4MTEyIiwKCQkicGFzc3dvcmQiOiAiak9NZ2xKdkZpWXZJTmVTRmhvemFmZz09IiwKCQkibWV0aG9kIjogImFlcy0yNTYtZ2NtIiwKCQkicmVtYXJrIjogInJlbWFyayIKCX0sCgl7CgkJImljb24iOiAiVVMiLAoJCSJub2RlTmFtZSI6ICJVbml0ZWRTdGF0ZXMtUGlzY2F0YXdheS0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJVbml0ZWRTdGF0ZXMiLAoJCSJob3N0IjogIjIwNy4xNDguMzEuMTU1IiwKCQkicmVtb3RlUG9ydCI6ICI1NjUxMSIsCgkJInBhc3N3b3JkIjogIm9yRDRvTis5UG9jdi81VVFqb2JLbnc9PSIsCgkJIm1ldGhvZCI6ICJhZXMtMjU2LWdjbSIsCgkJInJlbWFyayI6ICJyZW1hcmsiCgl9LAoJewoJCSJpY29uIjogIktSIiwKCQkibm9kZU5hbWUiOiAiU291dGhLb3JlYS1TZW91bC0xIiwKCQkibm9kZUxvY2F0ZWRDb3VudHJ5TmFtZSI6ICJTb3V0aEtvcmVhIiwKCQkiaG9zdCI6ICIxNTguMjQ3LjIyNC4zMCIsCgkJInJlbW90ZVBvcnQiOiAiNTY1NDciLAoJCSJwYXNzd29yZCI6ICIxYm1PemFaQi9KdENnaTAzV3dFL0h3PT0iLAoJCSJtZXRob2QiOiAiYWVzLTI1Ni1nY20iLAoJCSJyZW1hcmsiOiAicmVtYXJrIgoJfQpd"))
        }
    }

    fun parseServers(json: String) {
        // Empty input leaves the current server list untouched.
        if (json.isEmpty()) {
            return
        }
        // The text is Base64-decoded first, and the resulting JSON is then read by Gson as a list
        // of ServerBean.
        val servers = GsonUtils.fromJson<List<*>>(Base64Codec.decode(json), GsonUtils.getListType(ServerBean::class.java))
        // The whole list is replaced rather than merged, so servers from an earlier parse are
        // dropped.
        ServerManager.serverList = servers as MutableList<ServerBean>
    }
}
