/*
 * Sets out splash ads. A loader claims the id, wraps the fetched platform ad in a WPSplashAd, and
 * reports through WPSplashAdLoadListener. SplashActivity then calls show with its container, and
 * the stored listener gets onAdShow and onAdClose, the close being what lets the splash move on.
 */
package com.synolix.walkingmoney.ad.splash

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.synolix.walkingmoney.ad.WPAdLoader
import com.synolix.walkingmoney.ad.WPAdPool

/** A loaded splash ad. Its loader forwards the platform's events through onAdShow and onAdClose. */
abstract class WPSplashAd(val adid: String, val vender: String) {
    /**
     * Null until show; events before it are dropped.
     */
    private var listener: WPSplashAdShowListener? = null

    fun show(container: ViewGroup, listener: WPSplashAdShowListener) {
        this.listener = listener
        showAd(container)
    }

    protected abstract fun showAd(container: ViewGroup)

    fun onAdShow() {
        listener?.onAdShow()
    }

    fun onAdClose() {
        listener?.onAdClose()
    }
}

interface WPSplashAdShowListener {
    fun onAdShow()
    fun onAdClose()
}

interface WPSplashAdLoadListener {
    fun onSucceed(ad: WPSplashAd)
    fun onFailed(adid: String, message: String)
}

abstract class WPSplashAdLoader(context: Context, vender: String) : WPAdLoader(context, vender) {
    /**
     * The same set as loadingAdIds; removed on both load results.
     */
    protected val loadingAdId get() = loadingAdIds

    protected fun startLoading(adid: String, listener: WPSplashAdLoadListener) = startLoading(adid) { listener.onFailed(adid, it) }

    abstract fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity?)
}

/**
 * pushAd only forwards to addAd; popAd still returns the oldest ad first.
 */
class WPSplashAdPool : WPAdPool<WPSplashAd>() {
    fun pushAd(ad: WPSplashAd) = addAd(ad)
}
