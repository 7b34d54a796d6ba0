package com.synolix.walkingmoney.ad.express

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.synolix.walkingmoney.ad.WPAdPool

/** A loaded express (feed) ad, shown into a container. Its loader forwards onAdShow. */
abstract class WPExpressAd(val adid: String, val vender: String) {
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

abstract class WPExpressAdLoader(context: Context, open val vender: String) {
    protected val loadingAdId = mutableSetOf<String>()

    fun isLoading(adid: String) = loadingAdId.contains(adid)

    /** Marks [adid] as loading; when it already is, tells the listener and answers false. */
    protected fun startLoading(adid: String, listener: WPExpressAdLoadListener): Boolean {
        val started = loadingAdId.add(adid)
        if (!started) listener.onFailed(adid, "$vender $adid is loading ad")
        return started
    }

    abstract fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?)
}

class WPExpressAdPool : WPAdPool<WPExpressAd>() {
    fun pushAd(ad: WPExpressAd) = addAd(ad)
}
