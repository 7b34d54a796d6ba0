/*
 * Requests one full-screen video through a TT ad native from WPTTAdConfig. The load listener frees
 * the ad id on either result and on success returns a WPFullScreenVideoAd around the
 * TTRewardVideoAd. The interaction listener is set only in showAd, so show and close reach the
 * wrapper after show.
 */
package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader

/** Loads csj full-screen video ads. */
class WPFullScreenRewardVideoAdLoader(val context: Context, override val vender: String = "TT") :
    WPFullScreenVideoAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // The ad native is built from the loader's context, not the activity passed in.
        WPTTAdConfig.createAdNative(context).loadFullScreenVideoAd(AdSlot(adid), object : TTAdNative.FullScreenVideoAdListener {
            override fun onError(code: Int, message: String) {
                loadingAdPlacement.remove(adid)
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            override fun onFullScreenVideoAdLoad(ad: TTRewardVideoAd) {
                loadingAdPlacement.remove(adid)
                // The load time is stamped when the load result arrives.
                listener.onSucceed(object : WPFullScreenVideoAd(adid, vender, System.currentTimeMillis()) {
                    override fun showAd(activity: Activity?) {
                        // Keeps the wrapper; inside the listener object, a bare onAdShow would
                        // call the listener's own method and recurse.
                        val videoAd = this
                        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                            override fun onAdShow() = videoAd.onAdShow()
                            override fun onAdClose() = videoAd.onAdClose()
                            // Click, completion, error, reward and skip are dropped, since the
                            // show listener only has show and close.
                            override fun onAdVideoBarClick() {}
                            override fun onVideoComplete() {}
                            override fun onVideoError() {}
                            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {}
                            override fun onSkippedVideo() {}
                        })
                        // The listener is set before showing so the first show event is caught.
                        ad.showRewardVideoAd(activity)
                    }
                })
            }
        })
    }
}
