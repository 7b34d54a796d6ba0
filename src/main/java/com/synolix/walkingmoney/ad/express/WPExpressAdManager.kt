/*
 * Serves express ads to callers. An ad pool holds preloaded ads, and loadAd hands out a pooled ad
 * when there is one; otherwise it starts a live load through the loader chosen by the placement's
 * platform identity. preloadAd reads the placement info from AdConfigManager and pushes loaded ads
 * into the pool. loadAd reads the adPlatformInfo that preloadAd stored, so preloadAd must have run
 * at least once before loadAd reaches a live load.
 */
package com.synolix.walkingmoney.ad.express

import android.app.Activity
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.AdPlatformInfo
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.tencent.mmkv.MMKV

object WPExpressAdManager {

    /**
     * Keyed by adid: the listener of the loadAd whose load for that adid is running.
     */
    private val loadingAdListeners: MutableMap<String, WPExpressAdLoadListener> = mutableMapOf()
    /**
     * Filled only by init. The index picks below assume it holds at least four loaders, in the
     * order WPAdConfig.init gives.
     */
    private val adLoaders: MutableList<WPExpressAdLoader> = mutableListOf()
    private val adPool: WPExpressAdPool = WPExpressAdPool()
    /**
     * Refreshed on every preloadAd that gets past the empty-loader check. loadAd reads it but
     * never fetches it.
     */
    private var adPlatformInfo: AdPlatformInfo? = null

    private val loaderStateGet: MutableMap<String, Int> = mutableMapOf()

    internal fun init(adLoaders: List<WPExpressAdLoader>) {
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isEmpty()) return
        adPlatformInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_EXPRESS)
        // Skips the preload when any loader is already busy with this adid. A preload therefore
        // never overlaps a live load or another preload for the same placement.
        if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) return
        //根据平台标识选择加载器，其他平台使用列表中的第四个
        val firstAdLoader = when (adPlatformInfo?.platformidentity) {
            "csj" -> adLoaders[0]
            "bjx" -> adLoaders[1]
            "gdt" -> adLoaders[2]
            else -> adLoaders[3]
        }
        // A preloaded ad goes into the pool, not to any caller; a failure is only logged.
        firstAdLoader.loadAd(adPlatformInfo!!.adid, object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                adPool.pushAd(ad)
            }

            override fun onFailed(adid: String, errorMessage: String?) {
                DebugLog.d("WPExpressAdManager", "preload failed$adid $errorMessage")
            }
        }, activity)
    }

    fun loadAd(
        listener: WPExpressAdLoadListener,
        activity: Activity? = null
    ) {
        if (!WPAdConfig.isAdEnabled()) {
            return
        }

        // 每天第一次拉取信息流广告时，记录的天数加1
        val days = MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_EXPRESS", 0)
        val lastDay = MMKV.defaultMMKV().getLong("MMKV_USER_LAST_DAY_EXPRESS", 0L)
        // Counts the days on which loadAd ran. On the first call of a new day, as judged by
        // CommonUtils.isSameDay, it stores the current time and adds one. For example, a stored 3
        // with the last call yesterday becomes 4, and further calls that day leave it at 4. This
        // runs before the empty-loader check.
        if (!CommonUtils.isSameDay(lastDay, System.currentTimeMillis())) {
            MMKV.defaultMMKV().putLong("MMKV_USER_LAST_DAY_EXPRESS", System.currentTimeMillis())
            MMKV.defaultMMKV().putInt("MMKV_USER_DAYS_EXPRESS", days + 1)
        }

        if (adLoaders.isEmpty()) {
            listener.onFailed("WPExpressAdManager", "adLoaders is empty")
            return
        }
        // A pooled ad is served at once, and a preload starts to refill the pool for the next
        // caller.
        val cacheAd = adPool.popAd()
        if (cacheAd != null) {
            listener.onSucceed(cacheAd)
            preloadAd(activity)
            return
        }
        // A call while this adid still loads fails at once and is not stored, so the failure of
        // the load in flight reaches the listener that started it.
        if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
            DebugLog.d("WPExpressAdManager", "isLoading${adPlatformInfo!!.adid}")
            listener.onFailed(adPlatformInfo!!.adid, "adLoaders is loading")
            return
        }
        // The listener is registered before the load starts. A failure callback that arrives
        // during loadAd itself can therefore still find it.
        loadingAdListeners[adPlatformInfo!!.adid] = listener
        loaderStateGet.put(adPlatformInfo!!.adid, 0)
        //根据平台标识选择加载器，其他平台使用列表中的第四个
        val firstAdLoader = when (adPlatformInfo!!.platformidentity) {
            "csj" -> adLoaders[0]
            "bjx" -> adLoaders[1]
            "gdt" -> adLoaders[2]
            else -> adLoaders[3]
        }
        // On success the caller's listener is called directly and the map entry is removed. On
        // failure, the stored listener gets the error only when the reported adid matches the
        // current placement's adid; other failures are dropped.
        firstAdLoader.loadAd(adPlatformInfo!!.adid, object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                loadingAdListeners.remove(ad.adid)
                listener.onSucceed(ad)
            }

            override fun onFailed(adid: String, errorMessage: String?) {
                if (adid == adPlatformInfo!!.adid) {
                    loadingAdListeners[adid]?.onFailed(adid, errorMessage)
                    loadingAdListeners.remove(adid)
                }
            }
        }, activity)
        // If the chosen loader reports this adid as still loading, this preloadAd returns without
        // starting a second load.
        preloadAd()
    }
}
