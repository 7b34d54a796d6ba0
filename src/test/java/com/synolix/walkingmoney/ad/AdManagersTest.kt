/*
 * Robolectric tests of the reward video, express and full-screen video ad managers. Each test
 * first drains a pool or saves a configuration, then loads and shows an ad through the manager.
 * Every callback is recorded in events, so whole callback sequences can be asserted. waitFor idles
 * the main looper while loads and shows finish.
 */
package com.synolix.walkingmoney.ad

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.express.WPExpressAdShowListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdShowListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.texts
import com.synolix.walkingmoney.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty list.
     */
    private val events = mutableListOf<String>()

    private val rewardEvents = object : WPRewardVideoAdListener {
        override fun onAdViewed() { events += "shown" }
        override fun onAdClicked() { events += "clicked" }
        override fun onVideoComplete() { events += "completed" }
        override fun onRewardVerify() { events += "rewarded" }
        override fun onAdClose() { events += "closed" }
        override fun onAdFailed(message: String) { events += "failed" }
    }

    /** Saves and reads an ad configuration of one [kind] with these platform-to-adid placements. */
    private fun configure(kind: String, vararg placements: Pair<String, String>) = AdConfigManager.initDataWithJson(JSONObject(
        """{"versionid":"7.0","platformadidlist":[{"typeidentity":"$kind","adidlist":[""" +
                placements.joinToString(",") { """{"platformidentity":"${it.first}","maxtimes":5,"intervaltime":30,"adid":"${it.second}"}""" } + "]}]}"), activity)

    /** Loads a reward video through the manager; null until the load answers. */
    private fun loadReward(): () -> WPRewardVideoAd? {
        // The returned closure reads this local. A caller sees the ad as soon as onSucceed sets
        // it, whether that happens inside loadAd or later.
        var loaded: WPRewardVideoAd? = null
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) { loaded = ad }
            // A failed load adds its message to events, which breaks any later exact-list
            // assertion.
            override fun onFailed(adPlacement: String, message: String) { events += message }
        }, activity)
        return { loaded }
    }

    /**
     * The first load must go to the network and gets the csj ad. The gdt load that finishes
     * afterwards lands in the pool, so the second call is served at once. Finally, the only
     * preload still in flight is handed to a third caller.
     */
    @Test
    fun rewardVideoRewardsTheCallerForCsjAndGdtAndTheSecondComesFromThePool() {
        // Clears earlier pooled ads and pending listeners, so the first load cannot be served from
        // earlier state.
        while (WPRewardVideoAdManager.adPool.popAd() != null) continue
        WPRewardVideoAdManager.loadingAdListeners.clear()
        val first = loadReward()
        assertNull("nothing pooled: the manager loads", first())
        waitFor { first() != null }
        assertEquals("csj_jlsp_1" to "TT", first()!!.adid to first()!!.vender)
        first()!!.show(rewardEvents, activity)
        waitFor { "closed" in events }
        assertEquals(listOf("shown", "rewarded", "completed", "closed"), events)
        // Waits for the gdt placement to finish loading, so its ad is in the pool before the
        // second load.
        waitFor { WPRewardVideoAdManager.adLoaders.none { it.isLoading("gdt_jlsp_1") } }
        val second = loadReward()
        assertNotNull("the preloaded ad is served at once", second())
        assertEquals("gdt_jlsp_1" to "QQ", second()!!.adid to second()!!.vender)
        events.clear()
        second()!!.show(rewardEvents, activity)
        waitFor { "closed" in events }
        assertEquals(listOf("shown", "rewarded", "completed", "closed"), events)
        // With a single placement, preloaded and then drained, only that preload is in flight. The
        // third load must receive its ad instead of failing.
        configure("jlsp", "csj" to "csj_once")
        WPRewardVideoAdManager.preloadAd(activity)
        while (WPRewardVideoAdManager.adPool.popAd() != null) continue
        val third = loadReward()
        waitFor { third() != null }
        assertEquals("a preload still loading goes to the caller", "csj_once", third()!!.adid)
    }

    /**
     * After both config managers are initialised again from the application, two loads in a row
     * must come from HW and then BJX. Each must show the full callback sequence.
     */
    @Test
    fun afterARestartTheSavedConfigurationIsReadAndItsHwAndBjxPlacementsLoadAndShow() {
        configure("jlsp", "hw" to "hw_r", "bjx" to "bjx_r")
        AdConfigManager.init(activity.application)
        WPAdConfig.init(activity.application)
        while (WPRewardVideoAdManager.adPool.popAd() != null) continue
        WPRewardVideoAdManager.loadingAdListeners.clear()
        val shown = (1..2).map {
            val load = loadReward()
            waitFor { load() != null }
            load()!!.show(rewardEvents, activity)
            // it is 1 and then 2, so each round waits for its own close before the next load
            // starts.
            waitFor { events.count { it == "closed" } == it }
            load()!!.vender
        }
        assertEquals(listOf("HW", "BJX"), shown)
        assertEquals(List(2) { listOf("shown", "rewarded", "completed", "closed") }.flatten(), events)
    }

    /**
     * Draining the express pool while the preload is running gives exactly one "loading" failure.
     * The ad then shows its text in the container. Two back-to-back loads on an empty csj adid
     * fail in order: the second at once, the first when its load answers.
     */
    @Test
    fun expressAdShowsInItsContainerAndALoadInFlightIsNotRequestedTwice() {
        val container = FrameLayout(activity)
        var loaded: WPExpressAd? = null
        val listener = object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) { loaded = ad }
            override fun onFailed(adid: String, errorMessage: String?) { events += "failed $errorMessage" }
        }
        WPExpressAdManager.preloadAd(activity)
        // loaded is reset on every pass, so the loop ends at the first load that does not succeed
        // before it returns.
        do {
            loaded = null
            WPExpressAdManager.loadAd(listener, activity)
        } while (loaded != null)
        assertEquals("the pool is empty and its placement still loading", listOf("failed adLoaders is loading"), events)
        // Retries on each poll, because a load started while the placement is still loading fails
        // instead of waiting.
        waitFor {
            WPExpressAdManager.loadAd(listener, activity)
            loaded != null
        }
        loaded!!.show(container, object : WPExpressAdShowListener {
            override fun onAdShow() { events += "shown" }
        }, activity)
        waitFor { "shown" in events }
        assertEquals(listOf("广告 " + loaded!!.adid), texts(container))
        shadowOf(Looper.getMainLooper()).idle()
        configure("xxl", "csj" to "")
        WPExpressAdManager.preloadAd(activity)
        do {
            loaded = null
            WPExpressAdManager.loadAd(listener, activity)
        } while (loaded != null)
        // Runs pending main-thread work before events is cleared, so those callbacks stay out of
        // the list checked below.
        shadowOf(Looper.getMainLooper()).idle()
        events.clear()
        WPExpressAdManager.loadAd(listener, activity)
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {}
            override fun onFailed(adid: String, errorMessage: String?) { events += "second $errorMessage" }
        }, activity)
        shadowOf(Looper.getMainLooper()).idle()
        // substringBefore cuts at a double space. For the first listener's entry to become
        // "failed", its error message must begin with a space.
        assertEquals("a second load fails at once, the first hears its own failure", listOf("second adLoaders is loading", "failed"), events.map { it.substringBefore("  ") })
    }

    /**
     * A single bjx placement: a load after the preload must succeed, and showing the ad must
     * report only shown and then closed.
     */
    @Test
    fun fullScreenVideoLoadsAndShows() {
        configure("qpsp", "bjx" to "bjx_q")
        WPFullScreenVideoAdManager.preloadAd(activity)
        var loaded: WPFullScreenVideoAd? = null
        WPFullScreenVideoAdManager.loadAd(object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) { loaded = ad }
            override fun onFailed(adPlacement: String, message: String) { events += message }
        }, activity)
        waitFor { loaded != null }
        loaded!!.show(object : WPFullScreenVideoAdShowListener {
            override fun onAdShow() { events += "shown" }
            override fun onAdClose() { events += "closed" }
        }, activity)
        waitFor { "closed" in events }
        assertEquals(listOf("shown", "closed"), events)
    }
}
