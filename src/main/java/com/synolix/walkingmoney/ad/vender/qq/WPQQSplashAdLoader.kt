/*
 * Loads QQ splash ads without showing them. The SplashAD listener frees the ad id on either result
 * and wraps the request in a WPSplashAd on load. onADPresent and onADDismissed then reach that
 * wrapper as show and close.
 */
package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoader

class WPQQSplashAdLoader(val context: Context, override val vender: String = "QQ") : WPSplashAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Null until onADLoaded, so earlier presents or dismissals are dropped.
        var splashAd: WPSplashAd? = null
        // lateinit so the wrapper built inside the listener can reach the request.
        lateinit var request: SplashAD
        request = SplashAD(activity ?: context, adid, object : SplashADListener {
            override fun onADLoaded() {
                loadingAdId.remove(adid)
                splashAd = object : WPSplashAd(adid, vender) {
                    override fun showAd(container: ViewGroup) = request.showAd(container)
                }
                listener.onSucceed(splashAd!!)
            }

            override fun onNoAD(error: AdError) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onNoAD, message:$error")
            }

            override fun onADPresent() {
                splashAd?.onAdShow()
            }

            // Dismissal counts as close, which ends the splash screen.
            override fun onADDismissed() {
                splashAd?.onAdClose()
            }
        })
        // Fetches only; the ad appears when show calls request.showAd with the container.
        request.fetchAdOnly()
    }
}
