/*
 * Receives the load result of a ByteDance reward video request for the home screen. On failure it
 * logs the message and shows a load-failed toast. On success it attaches a
 * FirstVideoRewardListener and plays the ad in the fragment's activity.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog

/**
 * 视频广告监听
 */
class FirstVideoTaskAdListener (val homeFragment: HomeFragment ,val verifyListener: () -> Unit) :TTAdNative.RewardVideoAdListener{
    override fun onError(code: Int, message: String) {
        DebugLog.d("HomeFragment", "RewardVideo onFailed adPlacement message:" + message)
        AppAnalytics.logEvent(homeFragment.activity, "RewardVideoAd", "AdFailedNoFill")
        Toast.makeText(homeFragment.activity, R.string.video_loading_failed, Toast.LENGTH_LONG).show()
    }

    override fun onRewardVideoAdLoad(videoAd: TTRewardVideoAd) {
        // The interaction listener is set before showRewardVideoAd, so it is in place when
        // playback events begin.
        videoAd.setRewardAdInteractionListener(FirstVideoRewardListener(this))
        videoAd.showRewardVideoAd(homeFragment.activity)
    }

    override fun onRewardVideoCached() {

    }
}
