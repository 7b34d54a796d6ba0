/*
 * Passes info-level messages straight to the Android log under a tag.
 */
package com.synolix.walkingmoney.common

import android.util.Log

object Logger {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
