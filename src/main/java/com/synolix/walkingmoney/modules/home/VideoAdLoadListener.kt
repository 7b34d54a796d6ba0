/*
 * Receives the load result of a WPRewardVideoAd. A loaded ad is shown at once with a
 * VideoAdRewardListener, which calls verifyListener on reward. A failed load is logged, reported
 * as AdFailedNoFill and shown as a toast.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog

/**
 * 视频广告监听
 */
class VideoAdLoadListener(val homeFragment: HomeFragment, val verifyListener : ()->Unit) : WPRewardVideoAdLoadListener{
    override fun onSucceed(ad: WPRewardVideoAd) {
        DebugLog.d("HomeFragment", "RewardVideo onAdLoad")
        ad.show(VideoAdRewardListener(this), homeFragment.activity)
    }

    override fun onFailed(adPlacement: String, message: String) {
        DebugLog.d("HomeFragment", "RewardVideo onFailed adPlacement:$adPlacement, message:$message")
        AppAnalytics.logEvent(homeFragment.activity, "RewardVideoAd", "AdFailedNoFill")
        Toast.makeText(homeFragment.activity, R.string.video_loading_failed, Toast.LENGTH_LONG).show()
    }

}
