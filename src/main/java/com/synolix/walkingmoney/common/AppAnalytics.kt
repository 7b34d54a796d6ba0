package com.synolix.walkingmoney.common

import android.content.Context
import android.util.Log

/** Analytics events are written to the log. */
object AppAnalytics {
    fun logEvent(context: Context?, eventId: String, label: String) {
        Log.i("AppAnalytics", "$eventId: $label")
    }
}
