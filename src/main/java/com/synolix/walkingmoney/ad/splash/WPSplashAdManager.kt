package com.synolix.walkingmoney.ad.splash

import android.app.Activity
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager

object WPSplashAdManager {

    private val loadingAdListeners = mutableMapOf<String, WPSplashAdLoadListener>()
    private val adLoaders = mutableListOf<WPSplashAdLoader>()
    private val adPool = WPSplashAdPool()

    /**
     * Loader order matters: index 0 serves "csj", 1 serves "bjx", 2 every other platform, so at
     * least three loaders are needed.
     */
    internal fun init(adLoaders: List<WPSplashAdLoader>) {
        WPSplashAdManager.adLoaders.clear()
        WPSplashAdManager.adLoaders.addAll(adLoaders)
    }

    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isEmpty()) {
            return
        }
        val adPlacementInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_SPLASH)

        // Only one request per adid is in flight across all loaders, so a repeated preload does
        // not start a second load.
        if (adLoaders.any { it.isLoading(adPlacementInfo.adid) }) {
            return
        }

        // Loader order: 0 = csj, 1 = bjx, 2 = fallback
        val adLoader = when (adPlacementInfo.platformidentity) {
            "csj" -> adLoaders[0]
            "bjx" -> adLoaders[1]
            else -> adLoaders[2]
        }

        adLoader.loadAd(adPlacementInfo.adid, object : WPSplashAdLoadListener {
            // A loadAd caller waiting on this adid takes the ad; with none waiting it is pooled.
            override fun onSucceed(ad: WPSplashAd) {
                loadingAdListeners.remove(ad.adid)?.onSucceed(ad) ?: adPool.pushAd(ad)
            }

            // A failed preload leaves the pool unchanged and fails a waiting loadAd caller.
            override fun onFailed(adid: String, message: String) {
                loadingAdListeners.remove(adid)?.onFailed(adid, message)
            }
        }, activity)
    }

    fun loadAd(listener: WPSplashAdLoadListener, activity: Activity? = null) {
        if (!WPAdConfig.isAdEnabled()) {
            return
        }

        if (adLoaders.isEmpty()) {
            listener.onFailed("Splash", "adLoaders is empty")
            return
        }

        // A pooled ad is served first, then a preload refills the pool for the next call.
        val cacheAd = adPool.popAd()
        if (cacheAd != null) {
            listener.onSucceed(cacheAd)
            preloadAd(activity)
            return
        }

        val adPlacementInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_SPLASH)

        // Keyed by adid, so a later call for the same adid replaces the earlier listener; remove()
        // makes the listener fire at most once. Registered before the loading check, so that a
        // load already running for this adid (for example a preload) delivers to this listener.
        loadingAdListeners[adPlacementInfo.adid] = listener
        if (adLoaders.any { it.isLoading(adPlacementInfo.adid) }) {
            return
        }

        val adLoader = when (adPlacementInfo.platformidentity) {
            "csj" -> adLoaders[0]
            "bjx" -> adLoaders[1]
            else -> adLoaders[2]
        }

        adLoader.loadAd(adPlacementInfo.adid, object : WPSplashAdLoadListener {
            override fun onSucceed(ad: WPSplashAd) {
                loadingAdListeners.remove(ad.adid)?.onSucceed(ad)
            }

            override fun onFailed(adid: String, message: String) {
                loadingAdListeners.remove(adid)?.onFailed(adid, message)
            }
        }, activity)
    }

}
