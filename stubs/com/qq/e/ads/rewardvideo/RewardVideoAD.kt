// Stand-in for the Tencent ad SDK (gdt): a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close.
package com.qq.e.ads.rewardvideo

import android.app.Activity
import android.content.Context
import com.qq.e.comm.util.AdError

interface RewardVideoADListener {
    fun onADLoad()
    fun onVideoCached()
    fun onADShow()
    fun onADExpose()
    fun onReward()
    fun onADClick()
    fun onVideoComplete()
    fun onADClose()
    fun onError(adError: AdError?)
}

class RewardVideoAD(context: Context?, appId: String, private val adid: String, private val listener: RewardVideoADListener) {
    fun loadAD() = AdError.fill(adid, listener::onError) {
        listener.onADLoad()
        listener.onVideoCached()
    }

    fun showAD(activity: Activity?) = AdError.post {
        listener.onADShow()
        listener.onADExpose()
        listener.onReward()
        listener.onVideoComplete()
        listener.onADClose()
    }
}
