// Stand-in for the Tencent ad SDK (gdt): a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close.
package com.qq.e.ads.splash

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.qq.e.comm.util.AdError

interface SplashADListener {
    fun onADLoaded()
    fun onNoAD(error: AdError)
    fun onADPresent()
    fun onADDismissed()
}

class SplashAD(private val context: Context, private val adid: String, private val listener: SplashADListener) {
    fun fetchAdOnly() = AdError.fill(adid, listener::onNoAD) { listener.onADLoaded() }

    fun showAd(container: ViewGroup) {
        container.addView(TextView(context).apply {
            text = "广告 $adid"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x2E, 0x8B, 0x57))
        })
        AdError.post {
            listener.onADPresent()
            listener.onADDismissed()
        }
    }
}
