package com.synolix.walkingmoney.ad

/** Holds loaded ads and hands them out oldest first. */
open class WPAdPool<T> {
    private val ads = ArrayDeque<T>()

    fun addAd(ad: T) {
        ads.addLast(ad)
    }

    fun popAd(): T? = ads.removeFirstOrNull()
}
