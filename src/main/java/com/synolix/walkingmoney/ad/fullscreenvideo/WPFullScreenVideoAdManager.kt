/*
 * Serves full-screen video ads from one shared set of loaders: loadAd hands a pooled ad to the
 * caller at once, or else picks a loader by the placement's platform and parks the caller's
 * listener under the ad id until that load reports back. Load callbacks from both loadAd and
 * preloadAd route results the same way: to a waiting listener when one is registered for the ad
 * id, otherwise into the pool. Both entry points reread the placement config into shared state,
 * and init must run first, since with no loaders nothing is loaded.
 */
package com.synolix.walkingmoney.ad.fullscreenvideo

import android.app.Activity

import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.AdPlatformInfo
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.tencent.mmkv.MMKV

object WPFullScreenVideoAdManager {
    /**
     * Callers waiting on an in-flight load, keyed by ad id; each id holds one listener, so a
     * second loadAd for the same id replaces the first before it is answered.
     */
    private val loadingAdListeners: MutableMap<String, WPFullScreenVideoAdLoadListener> = mutableMapOf()
    private val adLoaders = mutableListOf<WPFullScreenVideoAdLoader>()
    private val adPool = WPFullScreenVideoAdPool()
    private var adPlatformInfo: AdPlatformInfo? = null

    /**
     * Order matters: index 0 serves "csj" and any unknown platform, 1 "gdt", 2 "hw", 3 "bjx",
     * which falls back to index 0 while no bjx loader is given.
     */
    internal fun init(adLoaders: List<WPFullScreenVideoAdLoader>) {
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    fun preloadAd(activity: Activity? = null) {
        if (this.adLoaders.isEmpty()) return
        adPlatformInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_FULLSCREEN_VIDEO)
        // A load already running for this ad id will feed the pool or a waiting listener, so a
        // second request is not started.
        if (this.adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
            DebugLog.d("AdManager", "Fullscreen_new_isLoading" + adPlatformInfo!!.adid)
            return
        }
        DebugLog.d("AdManager", "Fullscreen_new_preloadAd_adPlatformInfo" + adPlatformInfo!!.adid + " platformidentity=" + adPlatformInfo!!.platformidentity + " ")
        val adLoader = when (adPlatformInfo!!.platformidentity) {
            "csj" -> this.adLoaders[0]   // 穿山甲
            "gdt" -> this.adLoaders[1]   // 广点通
            "hw" -> this.adLoaders[2]    // 华为
            "bjx" -> this.adLoaders.getOrElse(3) { this.adLoaders[0] }
            else -> this.adLoaders[0]
        }
        adLoader.loadAd(adPlatformInfo!!.adid, object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                // A caller registered by loadAd takes precedence over the pool; the entry is
                // removed so each listener is answered only once.
                if (loadingAdListeners.containsKey(ad.adid)) {
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    adPool.addAd(ad)
                }
            }

            override fun onFailed(adPlacement: String, message: String) {
                DebugLog.d("AdManager", "Fullscreen_new_preloadAd_onFailed message = $message  ")
                // While any loader still reports this placement as loading, the failure is not
                // passed on and the waiting listener stays registered for that load's result.
                if (this@WPFullScreenVideoAdManager.adLoaders.any { it.isLoading(adPlacement) }) return
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners[adPlacement]?.onFailed(adPlacement, message)
                    loadingAdListeners.remove(adPlacement)
                }
            }
        }, activity)
    }

    fun loadAd(listener: WPFullScreenVideoAdLoadListener, activity: Activity? = null) {
        // With ads disabled the listener is never called back, not even with onFailed.
        if (!WPAdConfig.isAdEnabled()) return
        val days: Int = MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_FULLSCREENVIDEO", 0)
        val dayTimeStamp: Long = MMKV.defaultMMKV().getLong("MMKV_USER_LAST_DAY_FULLSCREENVIDEO", 0)
        // Counts distinct days of use: the counter grows only on the first call of a new day, e.g.
        // a stored stamp from yesterday turns days 4 into 5 and stores the current time.
        if (!CommonUtils.isSameDay(dayTimeStamp, System.currentTimeMillis())) {
            MMKV.defaultMMKV().putLong("MMKV_USER_LAST_DAY_FULLSCREENVIDEO", System.currentTimeMillis())
            MMKV.defaultMMKV().putInt("MMKV_USER_DAYS_FULLSCREENVIDEO", days + 1)
        }
        if (this.adLoaders.isEmpty()) {
            listener.onFailed("FullScreen", "adLoaders is empty")
            return
        }
        // 先从广告池中取
        val ad = adPool.popAd()
        if (ad != null) {
            listener.onSucceed(ad)
            preloadAd(activity) // 走了缓存就预加载下一条广告
            return
        }
        adPlatformInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_FULLSCREEN_VIDEO)
        DebugLog.d("AdManager", "Fullscreen_new_loadAd_adPlatformInfo" + adPlatformInfo!!.adid + " platformidentity=" + adPlatformInfo!!.platformidentity + " ")
        val adLoader = when (adPlatformInfo!!.platformidentity) {
            "csj" -> this.adLoaders[0]   // 穿山甲
            "gdt" -> this.adLoaders[1]   // 广点通
            "hw" -> this.adLoaders[2]    // 华为
            "bjx" -> this.adLoaders.getOrElse(3) { this.adLoaders[0] }
            else -> this.adLoaders[0]
        }
        // The listener is registered before the busy check, so when a load for this id is already
        // running, its result reaches this caller instead of the pool.
        loadingAdListeners[adPlatformInfo!!.adid] = listener
        if (this.adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) return
        adLoader.loadAd(adPlatformInfo!!.adid, object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                if (loadingAdListeners.containsKey(ad.adid)) {
                    loadingAdListeners[ad.adid]?.onSucceed(ad)
                    loadingAdListeners.remove(ad.adid)
                } else {
                    adPool.addAd(ad)
                }
            }

            override fun onFailed(adPlacement: String, message: String) {
                DebugLog.d("AdManager", "Fullscreen_loadAd_new_onFailed message = $message  ")
                if (this@WPFullScreenVideoAdManager.adLoaders.any { it.isLoading(adPlacement) }) return
                if (loadingAdListeners.containsKey(adPlacement)) {
                    loadingAdListeners[adPlacement]?.onFailed(adPlacement, message)
                    loadingAdListeners.remove(adPlacement)
                }
            }
        }, activity)
        // If a loader then reports this ad id as loading, preloadAd returns without starting a
        // second request.
        preloadAd(activity) // 预加载下一条广告
    }
}
