package com.synolix.walkingmoney.network

import org.json.JSONArray
import org.json.JSONObject

/** A CustomCallback that calls onNoData when the envelope's data is missing, null or empty. */
abstract class CustomNewCallback(url: String) : CustomCallback(url) {

    open fun onNoData() {
    }

    override fun onData(data: Any?) {
        val empty = when (data) {
            is JSONObject -> data.length() == 0
            is JSONArray -> data.length() == 0
            else -> true
        }
        if (empty) onNoData() else super.onData(data)
    }
}
