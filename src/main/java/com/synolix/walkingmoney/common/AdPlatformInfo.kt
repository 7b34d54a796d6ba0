package com.synolix.walkingmoney.common

/** One ad placement of the configuration; intervaltime is in seconds, maxtimes a daily cap. */
data class AdPlatformInfo(
    val platformidentity: String,
    val maxtimes: Int,
    val intervaltime: Int,
    val adid: String,
    var lastLoadTime: Long,
    var todayUsedCount: Int
)
