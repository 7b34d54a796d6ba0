/*
 * Sets out reward video ads, which relay view, click, completion, reward, close and failure
 * events. Loaders claim the id through startLoading and hand back a WPRewardVideoAd stamped with
 * its load time. The caller's WPRewardVideoAdListener gets events only once show has stored it.
 */
package com.synolix.walkingmoney.ad.rewardvideo

import android.app.Activity
import android.content.Context
import com.synolix.walkingmoney.ad.WPAdLoader
import com.synolix.walkingmoney.ad.WPAdPool

/** A loaded reward video ad. Its loader forwards the platform's events through the on* calls. */
abstract class WPRewardVideoAd(val adid: String, val vender: String, val time: Long) {
    /**
     * Null until show; relays before show are dropped.
     */
    private var listener: WPRewardVideoAdListener? = null

    /**
     * Listener set before showAd so events raised during the show call are not lost.
     */
    fun show(listener: WPRewardVideoAdListener, activity: Activity?) {
        this.listener = listener
        showAd(activity)
    }

    protected abstract fun showAd(activity: Activity?)

    fun onAdViewed() {
        listener?.onAdViewed()
    }

    /**
     * Loaders relay this only on a confirmed reward; the TT ad drops a callback whose rewardVerify
     * is false.
     */
    fun onRewardVerify() {
        listener?.onRewardVerify()
    }

    fun onAdClicked() {
        listener?.onAdClicked()
    }

    fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    fun onAdClose() {
        listener?.onAdClose()
    }

    /**
     * A failure while playing, apart from the load failure that
     * WPRewardVideoAdLoadListener.onFailed reports.
     */
    fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }
}

interface WPRewardVideoAdListener {
    fun onAdViewed()
    fun onAdClicked()
    fun onVideoComplete()
    fun onRewardVerify()
    fun onAdClose()
    fun onAdFailed(message: String)
}

interface WPRewardVideoAdLoadListener {
    fun onSucceed(ad: WPRewardVideoAd)
    fun onFailed(adPlacement: String, message: String)
}

abstract class WPRewardVideoAdLoader(context: Context, vender: String) : WPAdLoader(context, vender) {
    /**
     * The same set as loadingAdIds; subclasses free the id on both results.
     */
    protected val loadingAdId get() = loadingAdIds

    /**
     * A duplicate load for "r1" gets onFailed("r1", "<vender> r1 is loading ad"), and no request
     * is made.
     */
    protected fun startLoading(adid: String, listener: WPRewardVideoAdLoadListener) = startLoading(adid) { listener.onFailed(adid, it) }

    abstract fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?)
}

class WPRewardVideoAdPool : WPAdPool<WPRewardVideoAd>()
