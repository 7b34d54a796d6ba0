package com.synolix.walkingmoney.modules.tigermachine

import android.view.View
import com.synolix.walkingmoney.R

/** Posted once the view is made: the tip that invites to scroll down to the boxes starts listening. */
internal class SlotScrollRunnable(val fragment: TigerMachineFragment) : Runnable {
    override fun run() {
        fragment.view?.findViewById<View>(R.id.scrollDownTip)?.setOnClickListener(SlotScrollClickListener(this))
    }
}
