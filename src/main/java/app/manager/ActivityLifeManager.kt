/*
 * Tracks which activities exist and how many are visible, using one set of lifecycle callbacks
 * that registerCallbacks attaches to the application. Once registered, every created activity
 * stays in activities until it is destroyed, and activityCount goes up on start and down on stop.
 * When a screen other than EnterActivity resumes as the only started activity and skip-loading is
 * off, EnterActivity is launched on top of it, so coming back from the background shows the entry
 * screen again. coldStart stays true until MainActivity is first created, and that value decides
 * which open event the entry screen logs.
 */
package app.manager

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdActivity
import com.galbelix.ttranslate.App
import com.galbelix.ttranslate.ui.activity.EnterActivity
import com.galbelix.ttranslate.ui.activity.LanguageActivity
import com.galbelix.ttranslate.ui.activity.MainActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.AppConfig
import util.Analytics
import ads.AdSlot
import vpn.VpnServiceManager

object ActivityLifeManager {

    /**
     * Number of activities that are started and not yet stopped; a value of 1 on resume means the
     * resumed screen is the only visible one.
     */
    var activityCount = 0
    private var skipLoadingFlag = false
    var coldStart = true
    val isSkipLoading: Boolean
        get() = skipLoadingFlag
    val activities = ArrayList<Activity>()
    fun setSkipLoadingNow(isSkip: Boolean) {
        skipLoadingFlag = isSkip
    }

    fun registerCallbacks() {
        App.application.registerActivityLifecycleCallbacks(ActivityLifeCallbacks())
    }

    /**
     * Turning the flag on takes effect at once, but turning it off waits 200 ms on GlobalScope. A
     * resume that arrives inside that window still sees the flag on and does not reopen the entry
     * screen.
     */
    fun skipLoading(isSkip: Boolean) {
        if (!isSkip) {
            GlobalScope.launch {
                delay(200L)
                setSkipLoadingNow(isSkip)
            }
        } else {
            skipLoadingFlag = isSkip
        }
    }

    class ActivityLifeCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
            if (activity is EnterActivity) {
                // Every ad slot is preloaded only when the VPN reports Connected and ads are
                // enabled in the config.
                if (VpnServiceManager.getConnectState() == com.github.shadowsocks.bg.BaseService.State.Connected && AppConfig.getInstance().isAdEnabled()) {
                    AdSlot.values().forEach { it.load() }
                }
                // coldStart is still true only before MainActivity has been created, so a later
                // visit to the entry screen logs the hot-open event.
                if (coldStart) {
                    Analytics.logEvent("tt_cOpen")
                } else {
                    Analytics.logEvent("tt_hOpen")
                }
            } else if (activity is MainActivity) {
                coldStart = false
            } else if (activity is LanguageActivity) {
                Analytics.logEvent("tt_list")
            }
        }

        override fun onActivityStarted(activity: Activity) {
            activityCount++
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity !is EnterActivity) {
                // Example: the user presses Home, stop brings the count to 0, then on return start
                // makes it 1 and this resume launches EnterActivity.
                if (activityCount == 1 && !isSkipLoading) {
                    activity.startActivity(Intent(activity, EnterActivity::class.java))
                }
            }
            if (activity is MainActivity) {
                if (!isSkipLoading) {
                    // After 200 ms the state is checked again, so the page index is pushed only if
                    // the activity is still in the foreground.
                    activity.lifecycleScope.launch {
                        delay(200L)
                        if (activity.lifecycle.currentState == Lifecycle.State.RESUMED) {
                            activity.getViewModel().pageIndex.setValue(activity.getCurrentIndex())
                        }
                    }
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // An ad screen is closed as soon as it loses focus, unless it is already finishing.
            if (activity is AdActivity) {
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            activityCount--
            if (activity is EnterActivity) {
                // A count of 0 means no screen is visible, so the entry screen finishes itself
                // instead of staying in the back stack.
                if (activityCount == 0) {
                    activity.finish()
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }
    }
}
