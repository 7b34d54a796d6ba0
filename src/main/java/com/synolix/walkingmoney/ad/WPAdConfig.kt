/*
 * Builds a list of ad loaders for each ad format and hands each list to that format's manager,
 * after calling WPTTAdConfig.init and WPBJXAdConfig.init. It also holds app-wide ad switches in
 * memory. init must run before any manager is used, because the managers get their loaders only
 * here. The switches are plain fields, so after a process restart they go back to their defaults.
 */
package com.synolix.walkingmoney.ad

import android.content.Context
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoader
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXAdConfig
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXExpressAdLoader
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXSplashAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWExpressAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQExpressAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQSplashAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPTTAdConfig
import com.synolix.walkingmoney.ad.vender.tt.WPTTExpressAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPTTRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPTTSplashAdLoader

//广告的统一配置
object WPAdConfig {
    /**
     * These placement keys are passed to AdConfigManager.getAdplacementInfo. WPExpressAdManager
     * uses AD_PLACEMENT_EXPRESS this way to get the adid and platform identity for feed ads.
     */
    const val AD_PLACEMENT_SPLASH = "AD_PLACEMENT_SPLASH"
    const val AD_PLACEMENT_REWARD_VIDEO = "AD_PLACEMENT_REWARD_VIDEO"
    const val AD_PLACEMENT_FULLSCREEN_VIDEO = "AD_PLACEMENT_FULLSCREEN_VIDEO"
    const val AD_PLACEMENT_EXPRESS = "AD_PLACEMENT_EXPRESS"
    const val AD_PLACEMENT_DONE_PAGE = "AD_PLACEMENT_DONE_PAGE"
    const val AD_PLACEMENT_BANNER = "AD_PLACEMENT_BANNER"

    /**
     * This flag is only stored and returned by isBaoquEnabled and setBaoquEnable. No code in this
     * object acts on it.
     */
    private var isBaoquEnable: Boolean = false


    /**
     * Defaults to true, and init sets it back to true. A setAdEnable(false) made before init is
     * therefore lost, so call setAdEnable after init.
     */
    private var isAdEnabled: Boolean = true
    private var isAdOpened =
        false//标记广告是否已经初始化过

    /**
     * The context must be the WPApplication instance, because it is cast for WPBJXAdConfig.init;
     * any other Context throws ClassCastException. WPExpressAdManager.init clears its list before
     * adding, so calling init again does not duplicate express loaders.
     */
    fun init(context: Context) {
        isAdEnabled = true
        //TT广告的初始化
        WPTTAdConfig.init(context)

        //平台的初始化
        WPBJXAdConfig.init(context as WPApplication)

        //开屏广告
        val mSplashAdLoaders =
            listOf<WPSplashAdLoader>(
                WPTTSplashAdLoader(context),
                WPBJXSplashAdLoader(context),
                WPQQSplashAdLoader(context)
            )
        WPSplashAdManager.init(mSplashAdLoaders)

        //信息流广告
        val mExpressAdLoaders =
            listOf<WPExpressAdLoader>(
                WPTTExpressAdLoader(context),
                WPBJXExpressAdLoader(context),
                WPQQExpressAdLoader(context),
                WPHWExpressAdLoader(context)
            )
        // The order here matters. WPExpressAdManager picks loaders by index: "csj" maps to 0,
        // "bjx" to 1, "gdt" to 2 and any other identity to 3. This list must therefore keep these
        // four loaders in this order.
        WPExpressAdManager.init(mExpressAdLoaders)

        //激励视频
        val mRewardVideoLoaders =
            listOf<WPRewardVideoAdLoader>(
                WPTTRewardVideoAdLoader(context),
                WPQQRewardVideoAdLoader(context),
                WPHWRewardVideoAdLoader(context),
                WPBJXRewardVideoAdLoader(context)
            )
        WPRewardVideoAdManager.init(mRewardVideoLoaders)

        //全屏视频
        val mFullScreenVideoAdLoaders =
            listOf<WPFullScreenVideoAdLoader>(
                WPFullScreenRewardVideoAdLoader(context),
                WPQQFullScreenRewardVideoAdLoader(context),
                WPHWFullScreenRewardVideoAdLoader(context)
            )
        WPFullScreenVideoAdManager.init(mFullScreenVideoAdLoaders)
        isAdOpened = true
    }

    fun isAdEnabled(): Boolean {
        return isAdEnabled
    }

    /**
     * The change takes effect on the next WPExpressAdManager.loadAd. When the flag is false, that
     * call returns without calling its listener at all.
     */
    fun setAdEnable(enable: Boolean) {
        isAdEnabled = enable
    }

    fun isBaoquEnabled(): Boolean {
        return isBaoquEnable
    }

    fun setBaoquEnable(enable: Boolean) {
        isBaoquEnable = enable
    }
}
