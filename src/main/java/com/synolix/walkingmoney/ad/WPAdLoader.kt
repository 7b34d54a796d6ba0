package com.synolix.walkingmoney.ad

import android.content.Context

/** What every platform's loader of every ad kind shares: at most one request in flight per ad id. */
abstract class WPAdLoader(context: Context, open val vender: String) {
    protected val loadingAdIds = mutableSetOf<String>()

    fun isLoading(adid: String) = loadingAdIds.contains(adid)

    /** Marks [adid] as loading; when it already is, hands [busy] the reason and answers false. */
    protected fun startLoading(adid: String, busy: (String) -> Unit): Boolean {
        val started = loadingAdIds.add(adid)
        if (!started) busy("$vender $adid is loading ad")
        return started
    }
}
