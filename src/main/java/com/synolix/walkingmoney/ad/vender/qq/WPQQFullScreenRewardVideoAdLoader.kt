/*
 * Loads an interstitial ad for each adid through the UnifiedInterstitialAD SDK and gives the
 * caller a WPQQFullScreenRewardVideoAd that wraps it. loadAd marks the adid in loadingAdPlacement
 * and keeps the request in ads until the SDK answers. Success is reported only once the video is
 * cached, and onNoAD is the failure path. Both answers clear the flag and the stored request. Open
 * and close events that come later are forwarded to the wrapped ad created on success.
 */
package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader
import com.synolix.walkingmoney.common.DebugLog
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError

class WPQQFullScreenRewardVideoAdLoader(val context: Context, override val vender: String = "QQ") : WPFullScreenVideoAdLoader(context, vender) {
    /**
     * Holds each in-flight request by adid from just before loadAD until onVideoCached or onNoAD
     * removes it.
     */
    private val ads = mutableMapOf<String, UnifiedInterstitialAD>()
    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        // A second call for an adid that is still loading fails at once and leaves the running
        // load and its listener untouched.
        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "$TAG $adid is loading ad")
            return
        }

        loadingAdPlacement.add(adid)

        val adRequest = UnifiedInterstitialAD(
            activity,
            adid, object : UnifiedInterstitialADListener {
                // Set only on success, so open and close events that arrive before or without a
                // cached video are ignored.
                private var videoAD: WPQQFullScreenRewardVideoAd? = null
                override fun onADExposure() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onADExposure  ")
                }

                override fun onVideoCached() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onVideoCached")

                    // The flag is cleared before the listener runs, so a loadAd for this adid made
                    // from inside the listener is not refused.
                    loadingAdPlacement.remove(adid)
                    val ad = ads.remove(adid)
                    if (ad == null) {
                        listener.onFailed(adid, "$adid ad == null")
                    } else {
                        videoAD = WPQQFullScreenRewardVideoAd(
                            adid,
                            vender,
                            System.currentTimeMillis(),
                            ad
                        )
                        listener.onSucceed(videoAD!!)
                    }
                }

                override fun onADOpened() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onADOpened")
                    videoAD?.onAdShow()
                }

                override fun onADClosed() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onADClosed")
                    videoAD?.onAdClose()
                }

                override fun onADLeftApplication() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onADLeftApplication")
                }

                override fun onADReceive() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onADReceive")
                }

                override fun onNoAD(error: AdError) {
                    DebugLog.d(
                        "AdManager",
                        "QQFullscreen_dAd_new_onNoAD message = $error  "
                    )
                    loadingAdPlacement.remove(adid)
                    ads.remove(adid)
                    listener.onFailed(adid, "$adid onNoAD, message:$error")
                }

                override fun onADClicked() {
                    DebugLog.d("AdManager", "QQFullscreen_dAd_new_onADClicked")
                }
            })

        // Stored before loadAD so the callbacks can find this request by adid and take it out with
        // remove.
        ads[adid] = adRequest
        adRequest.loadAD()
    }

    private companion object {
        const val TAG = "WPFullScreenRewardVideoAdLoader"
    }
}
