/*
 * Loads BJX splash ads with one BJXAd request per call. On onLoaded the ad id is freed and the
 * request is wrapped in a WPSplashAd that shows into the given container. Later, onShow and
 * onClose on the same listener reach the wrapper, whose close lets SplashActivity move on.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bjx.ads.BJXAd
import com.bjx.ads.BJXAdListener
import com.bjx.ads.BJXAdType
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoader

/**
 * Calling loadAd again for an id still loading fails at once through startLoading.
 */
class WPBJXSplashAdLoader(val context: Context, override val vender: String = "BJX") : WPSplashAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Null until onLoaded; events before it are dropped.
        var splashAd: WPSplashAd? = null
        // lateinit so the wrapper made inside the listener can call show on this request.
        lateinit var request: BJXAd
        request = BJXAd(activity ?: context, BJXAdType.SPLASH, adid, object : BJXAdListener {
            override fun onLoaded() {
                loadingAdId.remove(adid)
                splashAd = object : WPSplashAd(adid, vender) {
                    // Shows into the container SplashActivity passes, its splashContainer.
                    override fun showAd(container: ViewGroup) = request.show(container)
                }
                listener.onSucceed(splashAd!!)
            }

            override fun onError(code: Int, message: String) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            override fun onShow() {
                splashAd?.onAdShow()
            }

            // Forwarded as onAdClose, which SplashActivity waits for before opening the main
            // screen.
            override fun onClose() {
                splashAd?.onAdClose()
            }
        })
        request.load()
    }
}
