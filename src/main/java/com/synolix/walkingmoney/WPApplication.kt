/*
 * Sets up process-wide state at app start: it keeps itself in a static field for getContext, then
 * runs the storage, ad and walking modules' init calls in a fixed order.
 */
package com.synolix.walkingmoney

import android.app.Application
import android.content.Context
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.walk.WalkManager
import com.tencent.mmkv.MMKV

class WPApplication : Application() {

    companion object {
        lateinit var instances: WPApplication

        fun getContext(): Context = instances
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so code run by the calls below can use getContext; reading it before this
        // throws, being lateinit.
        instances = this
        // MMKV must be initialised before any MMKV use.
        MMKV.initialize(this)
        AdConfigManager.init(this)
        AdConfigManager.checkAdConfigUpdate(this)
        WPAdConfig.init(this)
        WalkManager.start(this)
    }
}
