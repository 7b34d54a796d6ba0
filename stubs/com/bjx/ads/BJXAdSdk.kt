// Stand-in for the bjx ad SDK: a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close (a splash ad
// closes, an express ad stays).
package com.bjx.ads

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object BJXAdSdk {
    fun init(application: Application, appId: String) {}
}

interface BJXAdListener {
    fun onLoaded()
    fun onError(code: Int, message: String)
    fun onShow()
    fun onReward() {}
    fun onComplete() {}
    fun onClose() {}
}

enum class BJXAdType { SPLASH, EXPRESS, REWARD_VIDEO }

class BJXAd(private val context: Context, private val type: BJXAdType, private val adid: String, private val listener: BJXAdListener) {
    companion object {
        const val NO_FILL = 40004
    }

    private val main = Handler(Looper.getMainLooper())

    fun load() = main.post {
        if (adid.isEmpty()) listener.onError(NO_FILL, "no fill") else listener.onLoaded()
    }

    /** Puts the ad's view into [container] for splash and express ads; a video plays on its own. */
    fun show(container: ViewGroup?) {
        container?.addView(TextView(context).apply {
            text = "广告 $adid"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x8E, 0x44, 0xAD))
        })
        main.post {
            listener.onShow()
            if (type == BJXAdType.REWARD_VIDEO) {
                listener.onReward()
                listener.onComplete()
            }
            if (type != BJXAdType.EXPRESS) listener.onClose()
        }
    }
}
