/*
 * Scrolls the slot page's NestedScrollView to a vertical offset equal to the screen height,
 * reaching it through the runnable's fragment, which must still have a view.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.view.View

import androidx.core.widget.NestedScrollView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils

// 点击后平滑滚动老虎机页面
internal class SlotScrollClickListener(val runnable: SlotScrollRunnable) : View.OnClickListener {
    override fun onClick(v: View) {
        runnable.fragment.requireView().findViewById<NestedScrollView>(R.id.slotscrollView)
            .smoothScrollTo(0, CommonUtils.screenHeight)
    }
}
