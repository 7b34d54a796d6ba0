/*
 * Starts the TT ad SDK under APP_ID and builds the TTAdNative each TT loader requests ads through.
 */
package com.synolix.walkingmoney.ad.vender.tt

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk

object WPTTAdConfig {
    private const val APP_ID = "YOUR_CSJ_APP_ID"

    fun init(context: Context) {
        TTAdSdk.init(context, APP_ID)
    }

    /**
     * A new TTAdNative for each call, bound to the given context.
     */
    fun createAdNative(context: Context): TTAdNative = TTAdSdk.getAdManager().createAdNative(context)
}
