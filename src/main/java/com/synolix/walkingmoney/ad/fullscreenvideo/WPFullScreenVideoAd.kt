/*
 * Sets out full-screen video ads. A loader claims the ad id, wraps the platform result in a
 * WPFullScreenVideoAd stamped with its load time, and answers through
 * WPFullScreenVideoAdLoadListener. show then stores the caller's listener so the show and close
 * events reach it.
 */
package com.synolix.walkingmoney.ad.fullscreenvideo

import android.app.Activity
import android.content.Context
import com.synolix.walkingmoney.ad.WPAdLoader
import com.synolix.walkingmoney.ad.WPAdPool

/** A loaded full-screen video ad. Its loader forwards the platform's events through onAdShow and onAdClose. */
abstract class WPFullScreenVideoAd(val adid: String, val vender: String, val time: Long) {
    /**
     * Null until show; events relayed earlier are dropped.
     */
    private var listener: WPFullScreenVideoAdShowListener? = null

    /**
     * Stored before showAd so events raised while showing already find a listener.
     */
    fun show(listener: WPFullScreenVideoAdShowListener, activity: Activity?) {
        this.listener = listener
        showAd(activity)
    }

    protected abstract fun showAd(activity: Activity?)

    fun onAdShow() {
        listener?.onAdShow()
    }

    fun onAdClose() {
        listener?.onAdClose()
    }
}

interface WPFullScreenVideoAdShowListener {
    fun onAdShow()
    fun onAdClose()
}

interface WPFullScreenVideoAdLoadListener {
    fun onSucceed(ad: WPFullScreenVideoAd)
    fun onFailed(adPlacement: String, message: String)
}

abstract class WPFullScreenVideoAdLoader(context: Context, vender: String) : WPAdLoader(context, vender) {
    /**
     * The same set as loadingAdIds; subclasses remove the id on both load results, or that id
     * could never load again.
     */
    protected val loadingAdPlacement get() = loadingAdIds

    /**
     * A duplicate request for "f1" gets onFailed("f1", "<vender> f1 is loading ad"), and nothing
     * is requested.
     */
    protected fun startLoading(adid: String, listener: WPFullScreenVideoAdLoadListener) = startLoading(adid) { listener.onFailed(adid, it) }

    abstract fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?)
}

class WPFullScreenVideoAdPool : WPAdPool<WPFullScreenVideoAd>()
