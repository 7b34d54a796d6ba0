/*
 * Hosts the tiger machine fragment as the whole content view.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.synolix.walkingmoney.BaseActivity

class TigerMachineActivity : BaseActivity() {

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, TigerMachineActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment by itself. Adding one only when
        // there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TigerMachineFragment()).commitNow()
        }
    }
}
