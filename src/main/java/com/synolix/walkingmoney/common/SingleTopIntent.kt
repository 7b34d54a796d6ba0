package com.synolix.walkingmoney.common

import android.content.Context
import android.content.Intent

/** Brings the screen to the top when it is already open, instead of opening a second one. */
class SingleTopIntent(context: Context, cls: Class<*>) : Intent(context, cls) {
    init {
        addFlags(FLAG_ACTIVITY_SINGLE_TOP or FLAG_ACTIVITY_REORDER_TO_FRONT)
    }
}
