/*
 * Loads QQ native express ads. A NativeExpressAD built per call asks for one ad with loadAD(1).
 * Its listener frees the id on either result, wraps the first returned view in a WPExpressAd that
 * adds and renders it on show, and relays exposure as onAdShow.
 */
package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADListener
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

class WPQQExpressAdLoader(val context: Context, override val vender: String = "QQ") : WPExpressAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Null until onADLoaded; exposures before it are dropped.
        var expressAd: WPExpressAd? = null
        NativeExpressAD(activity ?: context, adid, object : NativeExpressADListener {
            override fun onADLoaded(ads: List<NativeExpressADView>) {
                loadingAdId.remove(adid)
                expressAd = object : WPExpressAd(adid, vender) {
                    override fun showAd(container: ViewGroup) {
                        // Only the first view is used, matching the single ad requested below.
                        container.addView(ads[0])
                        ads[0].render()
                    }
                }
                listener.onSucceed(expressAd!!)
            }

            override fun onNoAD(error: AdError) {
                loadingAdId.remove(adid)
                // The message holds the AdError's string form.
                listener.onFailed(adid, "$adid onNoAD, message:$error")
            }

            // Exposure, not loading, counts as the ad being shown.
            override fun onADExposure(view: NativeExpressADView) {
                expressAd?.onAdShow()
            }
        }).loadAD(1)
    }
}
