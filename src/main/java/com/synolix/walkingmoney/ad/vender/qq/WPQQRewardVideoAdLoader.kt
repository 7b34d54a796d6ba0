/*
 * Loads a rewarded video for each adid through the RewardVideoAD SDK and gives the caller a
 * WPQQRewardVideoAd that holds the SDK ad and a weak reference to the activity. loadAd needs an
 * activity, marks the adid in loadingAdId and keeps the request in ads until onADLoad or onError.
 * onADLoad reports success. The show, reward, click, complete and close callbacks that follow are
 * forwarded to the wrapped ad. Every error is logged to analytics, whatever stage it comes from.
 */
package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import java.lang.ref.WeakReference

class WPQQRewardVideoAdLoader(val context: Context, override val vender: String = "QQ") :
    WPRewardVideoAdLoader(context, vender) {
    private val ads = mutableMapOf<String, RewardVideoAD>()

    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and the listener gets no callback at all.
        if (activity == null) return
        // A duplicate request for an adid that is still loading fails at once without disturbing
        // the running one.
        if (loadingAdId.contains(adid)) {

            DebugLog.d("AdManager", "RewardVideo_new_isLoading$adid")
            listener.onFailed(adid, "$TAG $adid is loading ad")
            return
        }

        loadingAdId.add(adid)

        val ad = RewardVideoAD(activity, "YOUR_GDT_APP_ID", adid, object : RewardVideoADListener {
            private var videoAD: WPQQRewardVideoAd? = null
            // Success is reported here, on load, and not on onVideoCached, which does nothing.
            override fun onADLoad() {

                loadingAdId.remove(adid)
                val ad = ads.remove(adid)
                if (ad == null) {

                    listener.onFailed(adid, "$adid ad == null")
                } else {
                    videoAD = WPQQRewardVideoAd(
                        adid,
                        vender,
                        System.currentTimeMillis(),
                        ad,
                        WeakReference(activity)
                    )
                    listener.onSucceed(videoAD!!)
                }
            }

            override fun onVideoCached() {
            }

            override fun onADShow() {

                videoAD?.onAdViewed()
            }

            override fun onADExpose() {
            }

            override fun onReward() {

                videoAD?.onRewardVerify()
            }

            override fun onADClick() {

                videoAD?.onAdClicked()
            }

            override fun onVideoComplete() {

                videoAD?.onVideoComplete()
            }

            override fun onADClose() {

                videoAD?.onAdClose()
            }

            override fun onError(adError: AdError?) {
                DebugLog.d(
                    "AdManager", "Fullscreen_loadAd_new_onError message = $adError" +
                            "  "
                )
                // The event value is the adid without its prefix, joined to the error code. For
                // example, AD_PLACEMENT_REWARD with code 5004 gives REWARD_5004, and a null error
                // gives REWARD_null.
                AppAnalytics.logEvent(
                    activity,
                    "QQErrorLog",
                    adid.removePrefix("AD_PLACEMENT_") + "_" + adError?.errorCode
                )
                // Before a successful load, the flag and the stored request are cleared, so a new
                // load for this adid can start, and the listener is told. After it, they may belong
                // to a newer load, and only the wrapped ad is told.
                if (videoAD == null) {
                    loadingAdId.remove(adid)
                    ads.remove(adid)


                    listener.onFailed(
                        adid,
                        "$adid onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}"
                    )
                }

                videoAD?.onAdFailed("$adid onNoAD, errorCode:${adError?.errorCode}, errorMsg:${adError?.errorMsg}")

            }
        })
        // Stored before loadAD so onADLoad can take this request back out by adid.
        ads[adid] = ad

        ad.loadAD()
    }

    private companion object {
        const val TAG = "WPQQRewardVideoAdLoader"
    }
}
