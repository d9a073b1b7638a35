/*
 * Starts the app: stores the Application in a static field first, then sets up the utility
 * library, activity lifecycle tracking and the remote config.
 */
package com.galbelix.ttranslate

import android.app.Application
import app.manager.ActivityLifeManager
import app.manager.RemoteConfigManager
import com.blankj.utilcode.util.Utils

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        application = this
        Utils.init(this)
        ActivityLifeManager.registerCallbacks()
        RemoteConfigManager.init()
    }

    companion object {
        lateinit var application: App
    }
}
