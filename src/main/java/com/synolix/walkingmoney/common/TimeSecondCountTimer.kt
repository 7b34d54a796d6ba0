/*
 * Shows the time a CountDownTimer has left as prefixed HH:mm:ss text and runs an optional callback
 * when it ends.
 */
package com.synolix.walkingmoney.common

import android.os.CountDownTimer
import android.widget.TextView
import java.util.Locale

/** Counts down in [textView] as prefix + HH:mm:ss, then calls [onFinish]. */
open class TimeSecondCountTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView,
    private val prefix: String,
    private val onFinish: (() -> Unit)? = null
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Whole seconds, truncated: 3725999 ms gives 3725 s, shown as 01:02:05; hours are not
        // capped at 24.
        val seconds = millisUntilFinished / 1000
        textView.text = prefix + String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    override fun onFinish() {
        onFinish?.invoke()
    }
}
