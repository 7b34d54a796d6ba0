// Stand-in for the Tencent ad SDK (gdt): a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close.
package com.qq.e.ads.nativ

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.qq.e.comm.util.AdError

interface NativeExpressADListener {
    fun onADLoaded(ads: List<NativeExpressADView>)
    fun onNoAD(error: AdError)
    fun onADExposure(view: NativeExpressADView)
}

class NativeExpressADView(context: Context, adid: String, private val listener: NativeExpressADListener) : TextView(context) {
    init {
        text = "广告 $adid"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x2E, 0x8B, 0x57))
    }

    fun render() = AdError.post { listener.onADExposure(this) }
}

class NativeExpressAD(private val context: Context, private val adid: String, private val listener: NativeExpressADListener) {
    fun loadAD(count: Int) = AdError.fill(adid, listener::onNoAD) {
        listener.onADLoaded(List(count) { NativeExpressADView(context, adid, listener) })
    }
}
