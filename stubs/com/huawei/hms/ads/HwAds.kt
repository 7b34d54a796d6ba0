// Stand-in for the Huawei ad SDK (hw): a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close.
package com.huawei.hms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

object HwAds {
    const val AD_ERROR_CODE_NO_AD = 3

    internal fun fill(adid: String, onFailed: (Int) -> Unit, onLoaded: () -> Unit) =
        post { if (adid.isEmpty()) onFailed(AD_ERROR_CODE_NO_AD) else onLoaded() }

    internal fun post(events: () -> Unit) {
        Handler(Looper.getMainLooper()).post(events)
    }
}

interface RewardAdLoadListener {
    fun onRewardedLoaded()
    fun onRewardAdFailedToLoad(errorCode: Int)
}

interface RewardAdStatusListener {
    fun onRewardAdOpened()
    fun onRewarded()
    fun onRewardAdCompleted()
    fun onRewardAdClosed()
}

class RewardAd(context: Context, private val adId: String) {
    fun loadAd(listener: RewardAdLoadListener) =
        HwAds.fill(adId, listener::onRewardAdFailedToLoad, listener::onRewardedLoaded)

    fun show(activity: Activity?, listener: RewardAdStatusListener) = HwAds.post {
        listener.onRewardAdOpened()
        listener.onRewarded()
        listener.onRewardAdCompleted()
        listener.onRewardAdClosed()
    }
}

interface AdListener {
    fun onAdLoaded()
    fun onAdFailed(errorCode: Int)
    fun onAdOpened()
    fun onAdClosed()
}

class InterstitialAd(context: Context, private val adId: String) {
    private var listener: AdListener? = null

    fun loadAd(listener: AdListener) {
        this.listener = listener
        HwAds.fill(adId, listener::onAdFailed, listener::onAdLoaded)
    }

    fun show(activity: Activity?) = HwAds.post {
        listener?.onAdOpened()
        listener?.onAdClosed()
    }
}

/** A native ad's view; render() reports it shown through the loader's AdListener. */
class NativeView(context: Context, adId: String, private val listener: AdListener) : TextView(context) {
    init {
        text = "广告 $adId"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0xC0, 0x39, 0x2B))
    }

    fun render() = HwAds.post(listener::onAdOpened)
}

class NativeAdLoader(private val context: Context, private val adId: String) {
    fun loadAd(listener: AdListener, onNativeAdLoaded: (NativeView) -> Unit) = HwAds.fill(adId, listener::onAdFailed) {
        listener.onAdLoaded()
        onNativeAdLoaded(NativeView(context, adId, listener))
    }
}
