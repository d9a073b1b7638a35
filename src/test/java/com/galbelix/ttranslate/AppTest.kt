package com.galbelix.ttranslate

import android.content.Intent
import android.os.Looper
import app.manager.ActivityLifeManager
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Runs each test on a freshly started app; the app's singletons outlive one test, so their start
 * state is set again.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun freshStart() {
        ActivityLifeManager.coldStart = true
        ActivityLifeManager.activityCount = 0
        ActivityLifeManager.setSkipLoadingNow(false)
        idle()
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper while background threads work, until done() holds. */
    fun waitUntil(done: () -> Boolean) {
        repeat(600) {
            if (done()) return
            idle(50)
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun events(): List<String> = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}
