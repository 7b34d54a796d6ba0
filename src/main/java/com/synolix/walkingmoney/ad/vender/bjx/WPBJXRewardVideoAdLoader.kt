/*
 * Loads BJX reward videos with one BJXAd request per call. The single listener first ends the
 * load, freeing the ad id and wrapping the request with its load time. It then maps playback
 * events onto the wrapper: onShow to onAdViewed, onReward to onRewardVerify, onComplete to
 * onVideoComplete, onClose to onAdClose.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.content.Context
import com.bjx.ads.BJXAd
import com.bjx.ads.BJXAdListener
import com.bjx.ads.BJXAdType
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader

class WPBJXRewardVideoAdLoader(val context: Context, override val vender: String = "BJX") : WPRewardVideoAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Captured by the listener; null until onLoaded, so earlier events are dropped.
        var videoAd: WPRewardVideoAd? = null
        // lateinit lets the listener's wrapper call show on the request being built.
        lateinit var request: BJXAd
        request = BJXAd(activity ?: context, BJXAdType.REWARD_VIDEO, adid, object : BJXAdListener {
            override fun onLoaded() {
                loadingAdId.remove(adid)
                videoAd = object : WPRewardVideoAd(adid, vender, System.currentTimeMillis()) {
                    // Passes null to BJX, so the activity given to show is not handed on.
                    override fun showAd(activity: Activity?) = request.show(null)
                }
                listener.onSucceed(videoAd!!)
            }

            override fun onError(code: Int, message: String) {
                loadingAdId.remove(adid)
                // For "r1", code 2 and message "x", the text is "r1 onError, code:2, message:x".
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            override fun onShow() {
                videoAd?.onAdViewed()
            }

            override fun onReward() {
                videoAd?.onRewardVerify()
            }

            override fun onComplete() {
                videoAd?.onVideoComplete()
            }

            override fun onClose() {
                videoAd?.onAdClose()
            }
        })
        request.load()
    }
}
