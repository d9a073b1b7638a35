/*
 * Runs the splash, return-from-background and main-screen flows on Robolectric, moving time
 * forward with idle. A cold start counts the splash up and opens MainActivity, while a hot start
 * only closes the splash. Bringing MainActivity back from the background opens the splash unless
 * skipLoading was set. Analytics events are checked through their log lines.
 */
package com.galbelix.ttranslate

import android.view.View
import app.manager.ActivityLifeManager
import com.galbelix.ttranslate.ui.activity.EnterActivity
import com.galbelix.ttranslate.ui.activity.MainActivity
import com.google.android.gms.ads.AdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric.buildActivity

class AppFlowTest : AppTest() {
    @Test
    fun coldSplashCountsToFullThenOpensMain() {
        val splash = buildActivity(EnterActivity::class.java).setup().get()
        val label = splash.getBinding().tvProgress
        // The count runs 161 steps at 10 ms each up to 160, so after 800 ms it is about halfway
        // and the label must read between 1% and 99%.
        idle(800)
        assertTrue(label.text.toString().removeSuffix("%").toInt() in 1..99)
        val halfway = label.translationX
        // Back during the count must not close the splash.
        splash.onBackPressed()
        assertFalse(splash.isFinishing)
        idle(5000)
        assertEquals("100%", label.text)
        assertEquals(160, splash.getBinding().progressBar.progress)
        // The label moves along with the bar, so it ends further right than it was mid-count.
        assertTrue(label.translationX > halfway)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(splash.isFinishing)
        assertTrue("tt_cOpen" in events())
    }

    @Test
    fun hotSplashOnlyFinishes() {
        buildActivity(MainActivity::class.java).setup()
        // Takes out any start queued while building MainActivity, so only the splash's own starts
        // are checked next.
        nextStarted()
        val splash = buildActivity(EnterActivity::class.java).setup().get()
        idle(5000)
        assertTrue(splash.isFinishing)
        // With MainActivity already running, the splash finishes without starting it again and
        // logs the hot-open event.
        assertNull(nextStarted())
        assertTrue("tt_hOpen" in events())
    }

    @Test
    fun returnFromBackgroundShowsSplashUnlessSkipped() {
        val main = buildActivity(MainActivity::class.java).setup()
        nextStarted()
        // Going through stop and then start again counts as a return from background.
        main.pause().stop().start().resume()
        assertEquals(EnterActivity::class.java.name, nextStarted()?.component?.className)
        ActivityLifeManager.skipLoading(true)
        main.pause().stop().start().resume()
        // With skipLoading set, the same return opens no splash.
        assertNull(nextStarted())
    }

    @Test
    fun splashAndAdScreenCloseWhenLeft() {
        val splash = buildActivity(EnterActivity::class.java).setup()
        splash.pause().stop()
        // The splash finishes once it is stopped, while the ad screen below finishes already on
        // pause.
        assertTrue(splash.get().isFinishing)
        val ad = buildActivity(AdActivity::class.java).setup()
        ad.pause()
        assertTrue(ad.get().isFinishing)
    }

    @Test
    fun mainScreenTabsSwitchPages() {
        val main = buildActivity(MainActivity::class.java).setup().get()
        idle(300)
        // The translate page is expected to be reported as index 0, and logged, before any tab
        // click.
        assertEquals(0, main.getViewModel().pageIndex.value)
        assertTrue("tt_trPage" in events())
        main.getBinding().tabVpn.performClick()
        assertEquals(1, main.getCurrentIndex())
        assertEquals(View.VISIBLE, main.getBinding().vpnPage.visibility)
        assertEquals(View.GONE, main.getBinding().translatePage.visibility)
        main.getBinding().tabTranslate.performClick()
        assertEquals(0, main.getCurrentIndex())
        assertEquals(View.VISIBLE, main.getBinding().translatePage.visibility)
    }
}
