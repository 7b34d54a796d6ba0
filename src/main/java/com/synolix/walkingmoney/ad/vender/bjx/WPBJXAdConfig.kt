/*
 * Starts the BJX ad SDK for the application under APP_ID.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import com.bjx.ads.BJXAdSdk
import com.synolix.walkingmoney.WPApplication

object WPBJXAdConfig {
    private const val APP_ID = "YOUR_BJX_APP_ID"

    fun init(application: WPApplication) {
        BJXAdSdk.init(application, APP_ID)
    }
}
