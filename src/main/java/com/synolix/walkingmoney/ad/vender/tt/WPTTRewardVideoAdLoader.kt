/*
 * Loads TT reward videos through a TTAdNative from WPTTAdConfig and wraps each result in
 * WPTTRewardVideoAd with its load time. The load listener frees the ad id on either result. The
 * playback listener is set only when shown, and it maps TT events onto the base relays, passing a
 * reward on only when TT confirms it.
 */
package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader

class WPTTRewardVideoAdLoader(val context: Context, override val vender: String = "TT") : WPRewardVideoAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Built from the loader's context; the activity argument is not used for loading.
        WPTTAdConfig.createAdNative(context).loadRewardVideoAd(AdSlot(adid), object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "$adid onError, code:$code, message:$message")
            }

            override fun onRewardVideoAdLoad(videoAd: TTRewardVideoAd) {
                loadingAdId.remove(adid)
                listener.onSucceed(WPTTRewardVideoAd(adid, vender, System.currentTimeMillis(), videoAd))
            }

            // Ignored: success is already reported on load, before caching ends.
            override fun onRewardVideoCached() {
            }
        })
    }
}

class WPTTRewardVideoAd(adid: String, vender: String, time: Long, private val ad: TTRewardVideoAd) :
    WPRewardVideoAd(adid, vender, time) {
    override fun showAd(activity: Activity?) {
        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() = onAdViewed()
            override fun onAdVideoBarClick() = onAdClicked()
            // Qualified because a bare onAdClose would call this listener's own method and
            // recurse.
            override fun onAdClose() = this@WPTTRewardVideoAd.onAdClose()
            override fun onVideoComplete() = this@WPTTRewardVideoAd.onVideoComplete()
            // For adid "r1" this gives onAdFailed("r1 onVideoError").
            override fun onVideoError() = onAdFailed("$adid onVideoError")
            // A callback such as (false, 10, "coin") relays nothing; only true passes
            // onRewardVerify on.
            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                if (rewardVerify) this@WPTTRewardVideoAd.onRewardVerify()
            }

            // A skip is not relayed; the close that follows still is.
            override fun onSkippedVideo() {
            }
        })
        // The listener is set first so the first show is not missed.
        ad.showRewardVideoAd(activity)
    }
}
