/*
 * Wraps a loaded QQ UnifiedInterstitialAD as a full-screen video ad, showing it through
 * showFullScreenAD in the activity passed to show.
 */
package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd

class WPQQFullScreenRewardVideoAd(adid: String, vender: String, time: Long, private val ad: UnifiedInterstitialAD) :
    WPFullScreenVideoAd(adid, vender, time) {
    override fun showAd(activity: Activity?) {
        ad.showFullScreenAD(activity)
    }
}
