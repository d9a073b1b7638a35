// Stand-in for the mobile ads service (not rebuilt here): its ad screen is a blank activity and every
// ad request answers "no fill".
package com.google.android.gms.ads

import android.app.Activity

class AdActivity : Activity()

object AdLoader {
    /** The loaded ad of the named slot, or null: no fill. */
    fun load(slot: String): Any? = null
}
