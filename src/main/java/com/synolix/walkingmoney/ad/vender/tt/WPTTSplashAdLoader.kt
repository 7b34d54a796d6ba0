/*
 * Loads a TT splash ad and passes it to the listener wrapped as a WPSplashAd, whose showAd puts
 * the SDK view into a container and forwards the ad's show and close events. The adid leaves
 * loadingAdId on both error and success, so a later request for it is not blocked.
 */
package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTViewAd
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoader

class WPTTSplashAdLoader(val context: Context, override val vender: String = "TT") : WPSplashAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity?) {
        // A false result from the base loader's startLoading ends the call before any SDK request
        // is made.
        if (!startLoading(adid, listener)) return
        WPTTAdConfig.createAdNative(activity ?: context).loadSplashAd(AdSlot(adid), object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            override fun onSplashAdLoad(ad: TTViewAd) {
                loadingAdId.remove(adid)
                listener.onSucceed(object : WPSplashAd(adid, vender) {
                    override fun showAd(container: ViewGroup) {
                        // Keeps a reference to the wrapper, because inside the listener object
                        // below `this` names the listener.
                        val splashAd = this
                        container.addView(ad.adView)
                        ad.render(object : TTViewAd.AdInteractionListener {
                            override fun onAdShow() = splashAd.onAdShow()
                            override fun onAdClose() = splashAd.onAdClose()
                        })
                    }
                })
            }
        })
    }
}
