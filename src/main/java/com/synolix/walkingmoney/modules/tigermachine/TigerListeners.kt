/*
 * Holds the tiger machine screen's ad listeners. The two click handlers play a reward video
 * through the fragment and only afterwards claim doubled coins or ask for a new chance. The show
 * listeners send views, clicks and shows to analytics and log everything else to the debug log.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.view.View
import com.synolix.walkingmoney.ad.express.WPExpressAdShowListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdShowListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog

/** Watches a reward video, then claims the prize [itemId] again, doubled. */
class DoubleCoinClickListener(private val fragment: TigerMachineFragment, private val itemId: Int, private val coins: Int) : () -> Unit {
    override fun invoke() {
        // LuckyDrawCallback's first claim passes the server's endouble and 0 in the second and
        // third places. This claim passes 0 and 1 there instead.
        fragment.loadVideoAd { fragment.fetchcoins(itemId, 0, 1, coins) }
    }
}

/** Watches a reward video, then asks for another chance. */
class RefreshDrawBtnClickListener(private val fragment: TigerMachineFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.loadVideoAd { fragment.getRewardAdGetChance() }
    }
}

/** Calls [verifyListener] once the video's reward is verified. */
class RewardVideoShowListener(private val verifyListener: () -> Unit) : WPRewardVideoAdListener {
    override fun onAdViewed() = AppAnalytics.logEvent(null, TigerMachineFragment.EVENT_ID, "RewardVideoViewed")
    override fun onAdClicked() = AppAnalytics.logEvent(null, TigerMachineFragment.EVENT_ID, "RewardVideoClicked")
    override fun onVideoComplete() = DebugLog.d(TigerMachineFragment.EVENT_ID, "RewardVideo onVideoComplete")
    /**
     * This is the only callback that runs the caller's code. Completing, closing or failing the
     * video only logs, so the caller acts only on a verified reward.
     */
    override fun onRewardVerify() = verifyListener()
    override fun onAdClose() = DebugLog.d(TigerMachineFragment.EVENT_ID, "RewardVideo onAdClose")
    override fun onAdFailed(message: String) = DebugLog.d(TigerMachineFragment.EVENT_ID, "RewardVideo onAdFailed $message")
}

class ExpressAdShowListener : WPExpressAdShowListener {
    override fun onAdShow() = AppAnalytics.logEvent(null, TigerMachineFragment.EVENT_ID, "ExpressShown")
}

class FullScreenVideoShowListener : WPFullScreenVideoAdShowListener {
    override fun onAdShow() = AppAnalytics.logEvent(null, TigerMachineFragment.EVENT_ID, "FullScreenShown")
    override fun onAdClose() = DebugLog.d(TigerMachineFragment.EVENT_ID, "FullScreen onAdClose")
}
