/*
 * Loads BJX express ads with one BJXAd request per call. Its listener frees the ad id on either
 * result and wraps a success in a WPExpressAd that shows by calling request.show on the container.
 * Show events come through the same listener and reach that wrapper.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bjx.ads.BJXAd
import com.bjx.ads.BJXAdListener
import com.bjx.ads.BJXAdType
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

class WPBJXExpressAdLoader(val context: Context, override val vender: String = "BJX") : WPExpressAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        // A duplicate request has already been reported as failed.
        if (!startLoading(adid, listener)) return
        // Captured by the listener; stays null until onLoaded.
        var expressAd: WPExpressAd? = null
        // lateinit so the listener, built inside the constructor call, can reach its own request
        // once loaded.
        lateinit var request: BJXAd
        request = BJXAd(activity ?: context, BJXAdType.EXPRESS, adid, object : BJXAdListener {
            override fun onLoaded() {
                loadingAdId.remove(adid)
                expressAd = object : WPExpressAd(adid, vender) {
                    override fun showAd(container: ViewGroup) = request.show(container)
                }
                listener.onSucceed(expressAd!!)
            }

            override fun onError(code: Int, message: String) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            // Before onLoaded expressAd is null, so the event is dropped.
            override fun onShow() {
                expressAd?.onAdShow()
            }
        })
        request.load()
    }
}
