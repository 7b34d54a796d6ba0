package com.synolix.walkingmoney

import android.os.Bundle
import com.synolix.walkingmoney.ad.WPAdUtils

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        WPAdUtils.preloadAdInMainActivity(this)
    }
}
