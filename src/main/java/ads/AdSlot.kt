package ads

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import util.AppConfig

enum class AdSlot {
    LoadingI, BackI, LangN, TextI, VI, DisI;

    private var ad: Any? = null

    /**
     * Null when ads are off or this slot already holds an ad; the job ends when the request is answered.
     */
    fun load(): Job? {
        if (!AppConfig.getInstance().isAdEnabled() || ad != null) return null
        return GlobalScope.launch(Dispatchers.Main) { ad = AdLoader.load(name) }
    }

    /**
     * Shows the loaded ad, if any, and then runs onClose.
     */
    fun show(activity: Activity, onClose: () -> Unit = {}) {
        if (ad != null) {
            ad = null
            activity.startActivity(Intent(activity, AdActivity::class.java))
        }
        onClose()
    }

    /** Puts the loaded native view, if any, into container while the screen is resumed. */
    fun showNative(state: Lifecycle.State, container: ViewGroup, style: Int) {
        val view = ad as? View ?: return
        if (!state.isAtLeast(Lifecycle.State.RESUMED)) return
        container.removeAllViews()
        container.addView(view)
    }

    /** The stand-in serves one native style. */
    fun getStyle() = 0
}
