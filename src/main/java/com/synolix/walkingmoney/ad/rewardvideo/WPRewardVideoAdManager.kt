/*
 * Serves rewarded-video ads from a set of platform loaders and pools finished ads that nobody
 * asked for. preloadAd and loadAd both read the reward-video placement, pick a loader by its
 * platformidentity and start a load. That load's callback gives the ad to the listener waiting in
 * loadingAdListeners under that adid, or adds it to adPool if none is waiting. loadAd first serves
 * a pooled ad; otherwise it registers its listener, starts or joins a load, then triggers a
 * preload. init must run first: with an empty loader list preloadAd just returns and loadAd
 * reports failure.
 */
package com.synolix.walkingmoney.ad.rewardvideo

import android.app.Activity

import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.AdPlatformInfo
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.tencent.mmkv.MMKV

object WPRewardVideoAdManager {

    /**
     * Order matters: index 0 serves csj and unknown platforms, 1 gdt, 2 hw and 3 bjx, so a bjx
     * placement needs at least four loaders.
     */
    internal val adLoaders = mutableListOf<WPRewardVideoAdLoader>()
    internal val adPool = WPRewardVideoAdPool()
    private var adPlatformInfo: AdPlatformInfo? = null

    /**
     * Listeners waiting for an ad, keyed by adid; there is one slot per adid, so a second loadAd
     * for the same adid replaces the first listener.
     */
    internal val loadingAdListeners = mutableMapOf<String, WPRewardVideoAdLoadListener>()

    /**
     * Replaces the contents of the list in place, keeping the order the platform lookup relies on.
     */
    internal fun init(adLoaders: List<WPRewardVideoAdLoader>) {
        this.adLoaders.clear()
        this.adLoaders.addAll(adLoaders)
    }

    fun preloadAd(activity: Activity? = null) {
        if (adLoaders.isEmpty()) {
            return
        }
        adPlatformInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_REWARD_VIDEO)

        // Skips when a load for this adid is already running, so repeated preloads don't start
        // parallel requests.
        if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
            return
        }
        DebugLog.d(
            "AdManager",
            "Reward_new_preloadAd_adPlatformInfo${adPlatformInfo!!.adid} platformidentity=${adPlatformInfo!!.platformidentity} ",
        )
        val adLoader = when (adPlatformInfo!!.platformidentity) {
            "csj" -> {
                adLoaders[0]
            }
            "gdt" -> {
                adLoaders[1]
            }
            "hw" -> {
                adLoaders[2]
            }
            "bjx" -> {
                adLoaders[3]
            }
            else -> {
                adLoaders[0]
            }
        }
        adLoader.loadAd(
            adPlatformInfo!!.adid, object : WPRewardVideoAdLoadListener {
                override fun onSucceed(ad: WPRewardVideoAd) {

                    // A loadAd caller that arrived during this preload takes the ad; otherwise it
                    // is kept for the next loadAd.
                    if (loadingAdListeners.containsKey(ad.adid)) {
                        loadingAdListeners[ad.adid]?.onSucceed(ad)
                        loadingAdListeners.remove(ad.adid)
                    } else {
                        adPool.addAd(ad)
                    }

                }

                override fun onFailed(adid: String, message: String) {
                    DebugLog.d("AdManager", "Reward_new_preloadAd_onFailed message = $message  ")

                    // Another loader still working on this adid may yet succeed, so the waiting
                    // listener is left in place.
                    if (adLoaders.any { it.isLoading(adid) }) {
                        return
                    }
                    if (loadingAdListeners.containsKey(adid)) {
                        loadingAdListeners[adid]?.onFailed(adid, message)
                        loadingAdListeners.remove(adid)
                    }
                }
            }, activity
        )
    }

    fun loadAd(listener: WPRewardVideoAdLoadListener, activity: Activity? = null) {
        if (!WPAdConfig.isAdEnabled()) {
            return
        }
        //埋点
        var days = MMKV.defaultMMKV().getInt("MMKV_USER_DAYS_REWARDVIDEO", 0)
        var lastday = MMKV.defaultMMKV().getLong("MMKV_USER_LAST_DAY_REWARDVIDEO", 0)
        // Counts distinct days with a reward-video request: with days 3 and a lastday of
        // yesterday, this call stores now and writes 4, and a second call today changes nothing.
        if (!CommonUtils.isSameDay(lastday, System.currentTimeMillis())) {
            MMKV.defaultMMKV().putLong("MMKV_USER_LAST_DAY_REWARDVIDEO", System.currentTimeMillis())
            MMKV.defaultMMKV().putInt("MMKV_USER_DAYS_REWARDVIDEO", days + 1)
        }
        if (adLoaders.isEmpty()) {
            listener.onFailed("RewardAd", "adLoaders is empty")
            return
        }
        // A pooled ad is served at once, and a preload then refills the pool.
        val ad = adPool.popAd()
        if (ad != null) {
            listener.onSucceed(ad)
            preloadAd(activity)
            return
        }
        adPlatformInfo = AdConfigManager.getAdplacementInfo(WPAdConfig.AD_PLACEMENT_REWARD_VIDEO)

        DebugLog.d(
            "AdManager",
            "Reward_new_loadAd_adPlatformInfo${adPlatformInfo!!.adid} platformidentity=${adPlatformInfo!!.platformidentity} ",
        )
        // Registered before the loading check, so that a load already running for this adid (for
        // example a preload) delivers its ad to this listener.
        loadingAdListeners[adPlatformInfo!!.adid] = listener
        // A load for this adid is already running, and its callback will deliver to the listener
        // just registered.
        if (adLoaders.any { it.isLoading(adPlatformInfo!!.adid) }) {
            return
        }
        val adLoader = when (adPlatformInfo!!.platformidentity) {
            "csj" -> {
                adLoaders[0]
            }

            "gdt" -> {
                adLoaders[1]
            }

            "hw" -> {
                adLoaders[2]
            }

            "bjx" -> {
                adLoaders[3]
            }

            else -> {
                adLoaders[0]
            }
        }
        adLoader.loadAd(
            adPlatformInfo!!.adid, object : WPRewardVideoAdLoadListener {
                override fun onSucceed(ad: WPRewardVideoAd) {
                    if (loadingAdListeners.containsKey(ad.adid)) {
                        loadingAdListeners[ad.adid]?.onSucceed(ad)
                        loadingAdListeners.remove(ad.adid)
                    } else {
                        adPool.addAd(ad)
                    }
                }

                // As in preloadAd, the listener only hears of the failure once no loader still
                // reports this adid as loading.
                override fun onFailed(adPlacement: String, message: String) {
                    DebugLog.d("AdManager", "Reward_new_loadAd_onFailed message = $message  ")

                    if (adLoaders.any { it.isLoading(adPlacement) }) {
                        return
                    }
                    if (loadingAdListeners.containsKey(adPlacement)) {
                        loadingAdListeners[adPlacement]?.onFailed(adPlacement, message)
                        loadingAdListeners.remove(adPlacement)
                    }

                }
            }, activity
        )
        // Starts a preload, which returns early whenever a loader reports this placement's adid as
        // loading.
        preloadAd(activity)
    }
}
