// Stand-in for the Tencent ad SDK (gdt): a plain stand-in with only the members the app calls.
// A request is filled on the next turn of the main looper; an empty ad id gets the no-fill
// error. Shown, an ad plays its events in order: show, reward, complete, close.
package com.qq.e.comm.util

import android.os.Handler
import android.os.Looper

class AdError(val errorCode: Int, val errorMsg: String) {
    override fun toString() = "AdError($errorCode, $errorMsg)"

    companion object {
        const val NO_FILL = 5004

        /** Answers a request on the next turn of the main looper. */
        fun fill(adid: String, onNoAD: (AdError) -> Unit, onLoad: () -> Unit) {
            post { if (adid.isEmpty()) onNoAD(AdError(NO_FILL, "no fill")) else onLoad() }
        }

        fun post(events: () -> Unit) {
            Handler(Looper.getMainLooper()).post(events)
        }
    }
}
