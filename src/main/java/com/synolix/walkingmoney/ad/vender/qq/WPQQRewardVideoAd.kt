package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import java.lang.ref.WeakReference

/** Shows in the given activity, or else in the one it was loaded for. */
class WPQQRewardVideoAd(
    adid: String,
    vender: String,
    time: Long,
    private val ad: RewardVideoAD,
    private val activity: WeakReference<Activity>
) : WPRewardVideoAd(adid, vender, time) {
    override fun showAd(activity: Activity?) {
        ad.showAD(activity ?: this.activity.get())
    }
}
