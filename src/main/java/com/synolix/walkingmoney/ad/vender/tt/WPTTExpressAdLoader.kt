/*
 * Loads TT native express ads through a TTAdNative from WPTTAdConfig. The load listener frees the
 * ad id on either result and wraps the returned list in a WPExpressAd. On show, that ad adds the
 * first ad's view, renders it and relays its show event, and it removes the view when the ad
 * closes.
 */
package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTViewAd
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

class WPTTExpressAdLoader(val context: Context, override val vender: String = "TT") : WPExpressAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Uses the activity when given, else the loader's context.
        WPTTAdConfig.createAdNative(activity ?: context).loadNativeExpressAd(AdSlot(adid), object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTViewAd>) {
                loadingAdId.remove(adid)
                listener.onSucceed(object : WPExpressAd(adid, vender) {
                    override fun showAd(container: ViewGroup) {
                        // Kept because inside the listener object a bare onAdShow would call the
                        // listener itself.
                        val expressAd = this
                        // Only the first ad in the list is added and rendered.
                        container.addView(ads[0].adView)
                        ads[0].render(object : TTViewAd.AdInteractionListener {
                            override fun onAdShow() = expressAd.onAdShow()
                            // Close only takes the view out of the container; the caller is not
                            // told.
                            override fun onAdClose() = container.removeView(ads[0].adView)
                        })
                    }
                })
            }
        })
    }
}
