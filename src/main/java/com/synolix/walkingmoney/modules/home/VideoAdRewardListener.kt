/*
 * Logs each playback event of a WPRewardVideoAd to DebugLog and AppAnalytics under the
 * RewardVideoAd category. It forwards a verified reward to the loading listener's verifyListener.
 * Unlike FirstVideoRewardListener, it keeps no daily video count in MMKV, so rewards through this
 * path do not move the check-in progress shown by CheckWithDrawInfoCallback.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog

/**
 * 看视频得金币回调
 */
class VideoAdRewardListener(private val outer: VideoAdLoadListener) : WPRewardVideoAdListener {
    override fun onAdViewed() {
        DebugLog.d("HomeFragment", "RewardVideo onAdViewed")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "AdViewed")
    }

    override fun onAdClicked() {
        DebugLog.d("HomeFragment", "RewardVideo onAdClicked")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "onAdClicked")
    }

    override fun onVideoComplete() {
        DebugLog.d("HomeFragment", "RewardVideo onVideoComplete")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "onVideoComplete")
    }

    override fun onRewardVerify() {
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "AdRewardVerify")
        // No count or limit is checked here, so every verification runs the reward action once.
        outer.verifyListener()

    }

    override fun onAdClose() {
        DebugLog.d("HomeFragment", "RewardVideo onAdClose")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "onAdClosed")
    }

    /**
     * A failure during display shows the same load-failed toast as a load failure but is reported
     * as AdFailedShowFail.
     */
    override fun onAdFailed(message: String) {
        DebugLog.d("HomeFragment", "RewardVideo onAdFailed message:$message")
        Toast.makeText(outer.homeFragment.activity, R.string.video_loading_failed, Toast.LENGTH_LONG).show()
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "AdFailedShowFail")
    }
}
