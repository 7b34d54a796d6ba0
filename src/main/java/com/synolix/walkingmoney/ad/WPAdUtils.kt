/*
 * Groups the ad warm-up calls for the app's screens. The main screen asks each format manager to
 * preload an ad, and the splash screen does nothing.
 */
package com.synolix.walkingmoney.ad

import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.SplashActivity
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager

//广告的工具类
class WPAdUtils {
    companion object {
        fun preloadAdInMainActivity(activity: MainActivity) {
            //广告的预加载
            WPExpressAdManager.preloadAd(activity)
            // Each manager needs the loaders set by WPAdConfig.init first.
            // WPExpressAdManager.preloadAd returns at once when it has no loaders.
            WPFullScreenVideoAdManager.preloadAd(activity)
            WPSplashAdManager.preloadAd(activity)
            WPRewardVideoAdManager.preloadAd(activity)
        }
        fun preloadAdInSplashActivity(activity: SplashActivity) {
        }
    }
}
