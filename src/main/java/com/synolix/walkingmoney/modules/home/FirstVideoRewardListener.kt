/*
 * Reacts to playback events of a ByteDance reward video ad started by FirstVideoTaskAdListener.
 * Most events only log to DebugLog and AppAnalytics, and a playback error also shows a load-failed
 * toast. A verified reward counts one watched video in the default MMKV store and then calls the
 * outer listener's verifyListener.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog
import com.tencent.mmkv.MMKV

/**
 * 看视频得金币回调
 */
class FirstVideoRewardListener (private val outer: FirstVideoTaskAdListener) : TTRewardVideoAd.RewardAdInteractionListener {
    override fun onAdShow() {
        DebugLog.d("HomeFragment", "RewardVideo onAdViewed")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "AdViewed")
    }

    override fun onAdVideoBarClick() {
        DebugLog.d("HomeFragment", "RewardVideo onAdClicked")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "onAdClicked")
    }

    override fun onAdClose() {
        DebugLog.d("HomeFragment", "RewardVideo onAdClose")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "onAdClosed")
    }

    override fun onVideoComplete() {
        DebugLog.d("HomeFragment", "RewardVideo onVideoComplete")
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "onVideoComplete")
    }

    override fun onVideoError() {
        Toast.makeText(outer.homeFragment.activity, R.string.video_loading_failed, Toast.LENGTH_LONG).show()
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "AdFailedShowFail")
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
        // A reward the ad SDK failed to verify counts and pays nothing.
        if (!rewardVerify) return
        // The daily count stops at 10: from 9 it becomes 10 and the time is stamped. At 10 or
        // more, neither the count nor MMKV_LAST_REWARDVIDEO_TIME changes, yet the event is still
        // logged and verifyListener still runs. CheckWithDrawInfoCallback compares this count with
        // 10 to resend the day's completion.
        val todayCount = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
        if (todayCount < 10) {
            MMKV.defaultMMKV().putLong("MMKV_LAST_REWARDVIDEO_TIME", System.currentTimeMillis())
            MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", todayCount + 1)
        }
        AppAnalytics.logEvent(outer.homeFragment.activity, "RewardVideoAd", "AdRewardVerify")
        outer.verifyListener()

    }

    /**
     * Skipping does nothing here; a video is counted only when onRewardVerify arrives with a
     * verified reward.
     */
    override fun onSkippedVideo() {

    }
}
