/*
 * Hosts the home screen: each creation asks WPAdUtils to preload ads, and only a fresh start adds
 * HomeFragment to mainContainer.
 */
package com.synolix.walkingmoney

import android.os.Bundle
import com.synolix.walkingmoney.ad.WPAdUtils
import com.synolix.walkingmoney.modules.home.HomeFragment

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        WPAdUtils.preloadAdInMainActivity(this)
        // After a restore the fragment manager has already brought back the fragment, so replacing
        // again would build a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.mainContainer, HomeFragment()).commitNow()
        }
    }
}
