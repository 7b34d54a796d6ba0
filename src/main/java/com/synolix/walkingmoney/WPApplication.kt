package com.synolix.walkingmoney

import android.app.Application
import android.content.Context
import com.tencent.mmkv.MMKV

class WPApplication : Application() {

    companion object {
        lateinit var instances: WPApplication

        fun getContext(): Context = instances
    }

    override fun onCreate() {
        super.onCreate()
        instances = this
        MMKV.initialize(this)
    }
}
