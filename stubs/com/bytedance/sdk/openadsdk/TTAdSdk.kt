// Stand-in for the Pangle (csj) ad SDK: a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper, with a placeholder view for the ads
// that show in a container; an empty code id gets the no-fill error. Shown, an ad plays its
// events in order: show, reward, complete, close.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView

object TTAdSdk {
    fun init(context: Context, appId: String) {}

    fun getAdManager(): TTAdManager = TTAdManager
}

object TTAdManager {
    fun createAdNative(context: Context): TTAdNative = TTAdNative(context)
}

class AdSlot(val codeId: String)

class TTAdNative(private val context: Context) {
    companion object {
        const val NO_FILL = 20001
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String)
        fun onRewardVideoAdLoad(videoAd: TTRewardVideoAd)
        fun onRewardVideoCached()
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String)
        fun onSplashAdLoad(ad: TTViewAd)
    }

    interface NativeExpressAdListener {
        fun onError(code: Int, message: String)
        fun onNativeExpressAdLoad(ads: List<TTViewAd>)
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String)
        fun onFullScreenVideoAdLoad(ad: TTRewardVideoAd)
    }

    private fun fill(slot: AdSlot, onError: (Int, String) -> Unit, onLoad: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (slot.codeId.isEmpty()) onError(NO_FILL, "no fill") else onLoad()
        }
    }

    fun loadRewardVideoAd(slot: AdSlot, listener: RewardVideoAdListener) = fill(slot, listener::onError) {
        listener.onRewardVideoAdLoad(TTRewardVideoAd())
        listener.onRewardVideoCached()
    }

    fun loadFullScreenVideoAd(slot: AdSlot, listener: FullScreenVideoAdListener) =
        fill(slot, listener::onError) { listener.onFullScreenVideoAdLoad(TTRewardVideoAd()) }

    fun loadSplashAd(slot: AdSlot, listener: SplashAdListener) =
        fill(slot, listener::onError) { listener.onSplashAdLoad(TTViewAd(context, slot.codeId, true)) }

    fun loadNativeExpressAd(slot: AdSlot, listener: NativeExpressAdListener) =
        fill(slot, listener::onError) { listener.onNativeExpressAdLoad(listOf(TTViewAd(context, slot.codeId, false))) }
}

/** A video ad, rewarded or full-screen; the full-screen one reports no reward. */
class TTRewardVideoAd {
    interface RewardAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String)
        fun onSkippedVideo()
    }

    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity?) {
        Handler(Looper.getMainLooper()).post {
            listener?.run {
                onAdShow()
                onRewardVerify(true, 1, "coins")
                onVideoComplete()
                onAdClose()
            }
        }
    }
}

/** A splash or express ad: a placeholder view; a splash ad closes once it has been shown. */
class TTViewAd(context: Context, codeId: String, private val closes: Boolean) {
    interface AdInteractionListener {
        fun onAdShow()
        fun onAdClose()
    }

    val adView: View = TextView(context).apply {
        text = "广告 $codeId"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x3A, 0x6E, 0xA5))
    }

    fun render(listener: AdInteractionListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onAdShow()
            if (closes) listener.onAdClose()
        }
    }
}
