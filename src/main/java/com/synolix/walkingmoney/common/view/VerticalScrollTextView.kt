/*
 * A TextSwitcher that cycles through a text list with a posted Runnable. setTextList shows the
 * first text without animation, startAutoScroll moves to the next text every stillTime
 * milliseconds, and stopAutoScroll removes the pending post. The roll-up effect comes from the
 * slide animations that setAnimTime installs.
 */
package com.synolix.walkingmoney.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextSwitcher
import android.widget.TextView

/** Shows its texts one after another, each rolling up from below and standing still a while. */
class VerticalScrollTextView(context: Context, attrs: AttributeSet? = null) : TextSwitcher(context, attrs) {
    private var texts: List<String> = emptyList()
    private var index = 0
    private var stillTime = 3000L
    /**
     * Reposts itself on every run, even when the list is empty, so scrolling goes on until
     * stopAutoScroll; the index wraps, so with 3 texts it goes 1, 2, 0.
     */
    private val next = object : Runnable {
        override fun run() {
            if (texts.isNotEmpty()) {
                index = (index + 1) % texts.size
                setText(texts[index])
            }
            postDelayed(this, stillTime)
        }
    }

    init {
        setFactory { TextView(context).apply { gravity = Gravity.CENTER_VERTICAL } }
    }

    fun setAnimTime(millis: Long) {
        inAnimation = slide(1f, 0f, millis)
        outAnimation = slide(0f, -1f, millis)
    }

    private fun slide(from: Float, to: Float, millis: Long) = TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
        Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to
    ).apply { duration = millis }

    fun setTextStyle(size: Float, padding: Int, colorRes: Int) {
        // Styles only the children the factory has already made, so call it after the factory is
        // set.
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).run {
                textSize = size
                setPadding(padding, padding, padding, padding)
                setTextColor(resources.getColor(colorRes))
            }
        }
    }

    fun setTextStillTime(millis: Long) {
        stillTime = millis
    }

    fun setTextList(list: List<String>) {
        texts = list
        index = 0
        setCurrentText(list.firstOrNull())
    }

    fun startAutoScroll() {
        // Removing the pending post first keeps repeated starts from running two chains of posts.
        removeCallbacks(next)
        postDelayed(next, stillTime)
    }

    fun stopAutoScroll() {
        removeCallbacks(next)
    }
}
