// Stand-in for the Tencent ad SDK (gdt): a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close.
package com.qq.e.ads.interstitial2

import android.app.Activity
import com.qq.e.comm.util.AdError

interface UnifiedInterstitialADListener {
    fun onADReceive()
    fun onVideoCached()
    fun onNoAD(error: AdError)
    fun onADOpened()
    fun onADExposure()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADClosed()
}

class UnifiedInterstitialAD(activity: Activity?, private val adid: String, private val listener: UnifiedInterstitialADListener) {
    fun loadAD() = AdError.fill(adid, listener::onNoAD) {
        listener.onADReceive()
        listener.onVideoCached()
    }

    fun showFullScreenAD(activity: Activity?) = AdError.post {
        listener.onADOpened()
        listener.onADExposure()
        listener.onADClosed()
    }
}
