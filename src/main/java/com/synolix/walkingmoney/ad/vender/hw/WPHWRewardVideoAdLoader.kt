/*
 * Loads HW reward ads in two stages. The loader's RewardAdLoadListener covers loading only,
 * freeing the ad id and wrapping the RewardAd in WPHWRewardVideoAd. Playback events come later,
 * through a RewardAdStatusListener that WPHWRewardVideoAd registers when shown, so no captured
 * nullable wrapper is needed.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.content.Context
import com.huawei.hms.ads.RewardAd
import com.huawei.hms.ads.RewardAdLoadListener
import com.huawei.hms.ads.RewardAdStatusListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader

class WPHWRewardVideoAdLoader(val context: Context, override val vender: String = "HW") : WPRewardVideoAdLoader(context, vender) {
    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        if (!startLoading(adid, listener)) return
        // Kept for the wrapper, which shows this same loaded instance.
        val rewardAd = RewardAd(activity ?: context, adid)
        rewardAd.loadAd(object : RewardAdLoadListener {
            override fun onRewardedLoaded() {
                loadingAdId.remove(adid)
                // The load time is taken when the load succeeds, not when it was requested.
                listener.onSucceed(WPHWRewardVideoAd(adid, vender, System.currentTimeMillis(), rewardAd))
            }

            override fun onRewardAdFailedToLoad(errorCode: Int) {
                loadingAdId.remove(adid)
                // For "r1" with errorCode 3 the text is "r1 onRewardAdFailedToLoad, errorCode:3".
                listener.onFailed(adid, "$adid onRewardAdFailedToLoad, errorCode:$errorCode")
            }
        })
    }
}

class WPHWRewardVideoAd(adid: String, vender: String, time: Long, private val ad: RewardAd) : WPRewardVideoAd(adid, vender, time) {
    override fun showAd(activity: Activity?) {
        // Maps HW status events onto the base relays; no HW event here feeds onAdClicked or
        // onAdFailed.
        ad.show(activity, object : RewardAdStatusListener {
            override fun onRewardAdOpened() = onAdViewed()
            override fun onRewarded() = onRewardVerify()
            override fun onRewardAdCompleted() = onVideoComplete()
            override fun onRewardAdClosed() = onAdClose()
        })
    }
}
