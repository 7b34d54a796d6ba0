/*
 * Loads HW native ads as express ads. NativeAdLoader takes an AdListener plus a trailing callback
 * that gets the ad view. The AdListener frees the ad id on either result and relays onAdOpened as
 * onAdShow, while the view callback wraps the view and reports success.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.NativeAdLoader
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

class WPHWExpressAdLoader(val context: Context, override val vender: String = "HW") : WPExpressAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Set by the view callback; null until then, so earlier opens are dropped.
        var expressAd: WPExpressAd? = null
        NativeAdLoader(activity ?: context, adid).loadAd(object : AdListener {
            // Only frees the id; success is reported from the view callback below.
            override fun onAdLoaded() {
                loadingAdId.remove(adid)
            }

            override fun onAdFailed(errorCode: Int) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onAdFailed, errorCode:$errorCode")
            }

            override fun onAdOpened() {
                expressAd?.onAdShow()
            }

            // Not relayed: WPExpressAd has no close event.
            override fun onAdClosed() {
            }
        }) { view ->
            expressAd = object : WPExpressAd(adid, vender) {
                // Adds the ad view, then renders it inside the caller's container.
                override fun showAd(container: ViewGroup) {
                    container.addView(view)
                    view.render()
                }
            }
            // Success is reported from the view callback, apart from onAdLoaded.
            listener.onSucceed(expressAd!!)
        }
    }
}
