// Stand-in for the WeChat SDK: a plain stand-in with only what the app calls. Authorising
// answers on the next turn of the main looper with a new one-time code; a message sent to a
// chat is kept as the last one shared.
package com.tencent.mm.opensdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class WXApi(context: Context, appId: String) {
    companion object {
        var lastShared: String? = null
            private set
    }

    /** Asks the user to authorise the app; [onCode] gets the code to exchange on the server. */
    fun sendAuthReq(onCode: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post { onCode(UUID.randomUUID().toString()) }
    }

    /** Sends [text] to a chat the user picks; true once it was sent. */
    fun shareText(text: String): Boolean {
        lastShared = text
        return true
    }
}
