/*
 * A 3000 ms timeout on a main-looper handler races the splash ad load, and whichever ends first
 * leads to openMain. Once an ad arrives, the timeout is cancelled and only the ad's close moves
 * on.
 */
package com.synolix.walkingmoney

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdShowListener

/** Shows the splash ad, then the main screen: when the ad closes, fails, or has not come in time. */
class SplashActivity : BaseActivity() {

    companion object {
        const val AD_WAIT_MILLIS = 3000L
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Posted before the load starts, so a load that never answers still moves on after 3000
        // ms.
        handler.postDelayed(::openMain, AD_WAIT_MILLIS)
        WPSplashAdManager.loadAd(object : WPSplashAdLoadListener {
            override fun onSucceed(ad: WPSplashAd) {
                // Stops the timeout so a showing ad is not cut off at 3 seconds.
                handler.removeCallbacksAndMessages(null)
                ad.show(findViewById<FrameLayout>(R.id.splashContainer), object : WPSplashAdShowListener {
                    override fun onAdShow() {
                    }

                    override fun onAdClose() = openMain()
                })
            }

            override fun onFailed(adid: String, message: String) = openMain()
        }, this)
    }

    private fun openMain() {
        // Makes openMain act once. For example, if the timeout fires first and finishes the
        // activity, a later onFailed returns here without starting a second MainActivity.
        if (isFinishing) return
        // Drops the pending timeout when the ad path gets here first.
        handler.removeCallbacksAndMessages(null)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
