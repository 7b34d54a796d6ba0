/*
 * Passes debug messages straight to the Android log under the given tag.
 */
package com.synolix.walkingmoney.common

import android.util.Log

object DebugLog {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
