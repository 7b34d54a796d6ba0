/*
 * An HW InterstitialAd, made per call on the activity or else the context, is loaded with one
 * AdListener serving both phases. Load results free the ad id and report success or failure. Later
 * open and close events go to the WPFullScreenVideoAd built on success.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.content.Context
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.InterstitialAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader

/** Loads hw interstitial ads as full-screen videos. */
class WPHWFullScreenRewardVideoAdLoader(val context: Context, override val vender: String = "HW") :
    WPFullScreenVideoAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Created here and captured so the wrapper can show this same instance later.
        val interstitialAd = InterstitialAd(activity ?: context, adid)
        // Null until onAdLoaded, so earlier open or close events are dropped.
        var videoAd: WPFullScreenVideoAd? = null
        interstitialAd.loadAd(object : AdListener {
            override fun onAdLoaded() {
                loadingAdPlacement.remove(adid)
                videoAd = object : WPFullScreenVideoAd(adid, vender, System.currentTimeMillis()) {
                    // Shows in the activity given to show, not in the one used to load.
                    override fun showAd(activity: Activity?) = interstitialAd.show(activity)
                }
                listener.onSucceed(videoAd!!)
            }

            override fun onAdFailed(errorCode: Int) {
                loadingAdPlacement.remove(adid)
                // For "f1" with errorCode 3 the text is "f1 onAdFailed, errorCode:3".
                listener.onFailed(adid, "$adid onAdFailed, errorCode:$errorCode")
            }

            override fun onAdOpened() {
                videoAd?.onAdShow()
            }

            override fun onAdClosed() {
                videoAd?.onAdClose()
            }
        })
    }
}
