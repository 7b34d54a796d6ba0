/*
 * Builds its two tabs in code. Each tab is a FrameLayout that holds a full-size text and a small
 * hidden sign mark, and the two tabs share the bar's width equally. select repaints both tabs and
 * then notifies onTabSelected; setTabTexts and the sign setters change the views directly.
 */
package com.synolix.walkingmoney.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.synolix.walkingmoney.R

/**
 * Two tabs side by side, each with a sign mark in its corner. A tap chooses a tab and tells
 * [onTabSelected] 0 for the left one, 1 for the right one.
 */
class HorizonalTwoTabBar(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val tabs = List(2) { TextView(context) }
    private val signs = List(2) { View(context) }
    var onTabSelected: ((Int) -> Unit)? = null

    init {
        for (i in 0..1) {
            val tab = FrameLayout(context)
            tabs[i].gravity = Gravity.CENTER
            tabs[i].setOnClickListener { select(i) }
            tab.addView(tabs[i], FrameLayout.LayoutParams(-1, -1))
            signs[i].setBackgroundResource(R.drawable.shape_sign_mark)
            signs[i].visibility = View.GONE
            // The 24 here are pixels, not dp, and the mark is pinned to the tab's top end corner.
            tab.addView(signs[i], FrameLayout.LayoutParams(24, 24, Gravity.END or Gravity.TOP))
            addView(tab, LayoutParams(0, -1, 1f))
        }
        // Marks the left tab as chosen at start without calling onTabSelected, since no listener
        // can be set yet.
        select(0, false)
    }

    fun setTabTexts(left: CharSequence, right: CharSequence) {
        tabs[0].text = left
        tabs[1].text = right
    }

    /**
     * An index outside 0 and 1 leaves both tabs unselected but is still passed to onTabSelected.
     */
    fun select(index: Int, notify: Boolean = true) {
        tabs.forEachIndexed { i, tab ->
            tab.setBackgroundResource(if (i == index) R.color.colorPrimary else R.color.tab_unselected)
            tab.setTextColor(resources.getColor(if (i == index) R.color.white else R.color.text_main))
        }
        if (notify) onTabSelected?.invoke(index)
    }

    fun setLeftSignState(show: Boolean) {
        signs[0].visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setRightSignState(show: Boolean) {
        signs[1].visibility = if (show) View.VISIBLE else View.GONE
    }
}
