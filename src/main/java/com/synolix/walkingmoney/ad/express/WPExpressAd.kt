/*
 * Sets out how express ads pass between loaders and callers. A loader subclass claims the id
 * through startLoading and builds a WPExpressAd whose showAd places the platform view. It then
 * reports through WPExpressAdLoadListener, and show keeps the caller's listener for later onAdShow
 * relays.
 */
package com.synolix.walkingmoney.ad.express

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.synolix.walkingmoney.ad.WPAdLoader
import com.synolix.walkingmoney.ad.WPAdPool

/** A loaded express (feed) ad, shown into a container. Its loader forwards onAdShow. */
abstract class WPExpressAd(val adid: String, val vender: String) {
    /**
     * Null until show, so an onAdShow relayed before show is dropped.
     */
    private var listener: WPExpressAdShowListener? = null

    fun show(container: ViewGroup, listener: WPExpressAdShowListener, activity: Activity?) {
        this.listener = listener
        showAd(container)
    }

    protected abstract fun showAd(container: ViewGroup)

    fun onAdShow() {
        listener?.onAdShow()
    }
}

interface WPExpressAdShowListener {
    fun onAdShow()
}

interface WPExpressAdLoadListener {
    fun onSucceed(ad: WPExpressAd)
    fun onFailed(adid: String, errorMessage: String?)
}

abstract class WPExpressAdLoader(context: Context, vender: String) : WPAdLoader(context, vender) {
    /**
     * The same set as loadingAdIds; loaders remove the adid on both success and failure, or
     * startLoading would refuse it forever.
     */
    protected val loadingAdId get() = loadingAdIds

    /**
     * A second request for "e1" while it loads gets onFailed("e1", "<vender> e1 is loading ad")
     * and false.
     */
    protected fun startLoading(adid: String, listener: WPExpressAdLoadListener) = startLoading(adid) { listener.onFailed(adid, it) }

    abstract fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?)
}

class WPExpressAdPool : WPAdPool<WPExpressAd>() {
    fun pushAd(ad: WPExpressAd) = addAd(ad)
}
