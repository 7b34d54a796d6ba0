/*
 * Robolectric tests of the start-up path. The splash screen shows a splash ad when one arrives;
 * otherwise it opens the main screen once its wait for an ad runs out. The first test drains the
 * splash pool, so the splash must take its ad from a load that is still running.
 */
package com.synolix.walkingmoney

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashShowsItsAdThenOpensTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is WPApplication)
        WPSplashAdManager.preloadAd()
        var pooled: Boolean
        // The loop repeats only while loadAd answers onSucceed before it returns. It stops at the
        // first call that no pooled ad can serve.
        do {
            pooled = false
            WPSplashAdManager.loadAd(object : WPSplashAdLoadListener {
                override fun onSucceed(ad: WPSplashAd) { pooled = true }
                override fun onFailed(adid: String, message: String) {}
            })
        } while (pooled)
        // The pool is empty and a preload still loads: the splash takes its ad.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        // single() fails on zero or several texts, so the container must show exactly one text,
        // starting with the checked prefix.
        assertTrue(texts(splash.findViewById<ViewGroup>(R.id.splashContainer)).single().startsWith("广告 "))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.findViewById<View>(R.id.mainContainer).isShown)
    }

    @Test
    fun splashOpensTheMainScreenWhenNoAdComes() {
        WPAdConfig.setAdEnable(false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With ads disabled, nothing has started right after setup. Only after the looper runs for
        // AD_WAIT_MILLIS does the splash open MainActivity.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.AD_WAIT_MILLIS))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // Turns ads back on so later tests see them enabled. This line is skipped if an assertion
        // above fails.
        WPAdConfig.setAdEnable(true)
    }
}
