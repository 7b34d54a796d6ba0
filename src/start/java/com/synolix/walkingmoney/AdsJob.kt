package com.synolix.walkingmoney

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.synolix.walkingmoney.ad.WPAdConfig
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
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdShowListener
import com.synolix.walkingmoney.ad.vender.tt.WPTTRewardVideoAdLoader
import com.synolix.walkingmoney.common.AdConfigManager
import com.tencent.mmkv.MMKV
import java.io.File

/** Tells which ad configuration the app has read: the bundled one or the server's saved file. */
fun printAdConfiguration(context: Context) {
    val version = MMKV.mmkvWithID("WalkerMoneyInterProcessKV", MMKV.MULTI_PROCESS_MODE).getString("MMKV_INTER_PROCESS_CONFIG_VERSION", "1.0.0")
    val file = File(context.filesDir, "walkingmoney/config.json")
    println("ad configuration: " + if (file.exists()) "downloaded file, version $version" else "bundled assets")
}

/**
 * The launcher's "ads" job: every ad kind loaded and shown through its manager with the bundled
 * configuration, then again after a restart that reads the server's newer configuration.
 */
class AdsJob(private val main: Activity) {
    private val container = FrameLayout(main).also { main.findViewById<ViewGroup>(R.id.mainContainer).addView(it) }

    fun run() {
        reward()
        reward()
        splash()
        express()
        fullScreen()
        var failure = ""
        WPTTRewardVideoAdLoader(main).loadAd("", object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {}
            override fun onFailed(adPlacement: String, message: String) { failure = message }
        }, main)
        waitFor { failure.isNotEmpty() }
        println("empty ad id: $failure")
        waitFor { File(main.filesDir, "walkingmoney/config.json").exists() }
        println("-- restart after the server's configuration was saved")
        AdConfigManager.init(main.application)
        WPAdConfig.init(main.application)
        printAdConfiguration(main)
        repeat(5) { reward() }
        repeat(4) { splash() }
        repeat(5) { express() }
        repeat(4) { fullScreen() }
        show(main, "main-ads")
    }

    private fun report(kind: String, adid: String, vender: String, time: Long, start: Long, events: List<String>) =
        println("$kind: $adid ($vender)" + (if (time < start) " from the pool" else "") + " $events")

    private fun reward() {
        val start = System.currentTimeMillis()
        var done = false
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                val events = mutableListOf<String>()
                ad.show(object : WPRewardVideoAdListener {
                    override fun onAdViewed() { events += "shown" }
                    override fun onAdClicked() { events += "clicked" }
                    override fun onVideoComplete() { events += "completed" }
                    override fun onRewardVerify() { events += "rewarded" }
                    override fun onAdFailed(message: String) { events += "failed $message" }
                    override fun onAdClose() {
                        report("reward video", ad.adid, ad.vender, ad.time, start, events + "closed")
                        done = true
                    }
                }, main)
            }

            override fun onFailed(adPlacement: String, message: String) {
                println("reward video failed: $message")
                done = true
            }
        }, main)
        waitFor { done }
    }

    private fun splash() {
        var done = false
        WPSplashAdManager.loadAd(object : WPSplashAdLoadListener {
            override fun onSucceed(ad: WPSplashAd) {
                container.removeAllViews()
                ad.show(container, object : WPSplashAdShowListener {
                    override fun onAdShow() {}
                    override fun onAdClose() {
                        println("splash: ${ad.adid} (${ad.vender}) ${texts(container)} [shown, closed]")
                        done = true
                    }
                })
            }

            override fun onFailed(adid: String, message: String) {
                println("splash failed: $message")
                done = true
            }
        }, main)
        waitFor { done }
    }

    private fun express() {
        var done = false
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                container.removeAllViews()
                ad.show(container, object : WPExpressAdShowListener {
                    override fun onAdShow() {
                        println("express: ${ad.adid} (${ad.vender}) in the container: ${texts(container)}")
                        done = true
                    }
                }, main)
            }

            override fun onFailed(adid: String, errorMessage: String?) {
                println("express failed: $errorMessage")
                done = true
            }
        }, main)
        waitFor { done }
    }

    private fun fullScreen() {
        val start = System.currentTimeMillis()
        var done = false
        WPFullScreenVideoAdManager.loadAd(object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                ad.show(object : WPFullScreenVideoAdShowListener {
                    override fun onAdShow() {}
                    override fun onAdClose() {
                        report("full-screen video", ad.adid, ad.vender, ad.time, start, listOf("shown", "closed"))
                        done = true
                    }
                }, main)
            }

            override fun onFailed(adPlacement: String, message: String) {
                println("full-screen video failed: $message")
                done = true
            }
        }, main)
        waitFor { done }
    }
}
