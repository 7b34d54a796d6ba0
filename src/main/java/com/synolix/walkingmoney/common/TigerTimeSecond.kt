package com.synolix.walkingmoney.common

import android.widget.TextView

/** Counts down in [textView] to the time [end], in milliseconds, then calls [onFinish]. */
class TigerTimeSecond(end: Long, countDownInterval: Long, textView: TextView, prefix: String, onFinish: () -> Unit) :
    TimeSecondCountTimer(end - System.currentTimeMillis(), countDownInterval, textView, prefix, onFinish)
