package com.priroto.walkerpal.modules.goal.data

import com.google.gson.annotations.SerializedName

/**
 * One day's step-goal match of one type. JSON keys differ from property names, as in
 * ReachResultInfo; end_time and start_time are in seconds.
 */
data class CompetitionInfo(
    @SerializedName("day") val day: String = "",
    @SerializedName("type") val type: Int,
    @SerializedName("expectcoin") val expect_coin: Int,
    @SerializedName("endtime") val end_time: Long,
    @SerializedName("starttime") val start_time: Long,
    @SerializedName("totalprize") val total_prize: Int,
    @SerializedName("reachnum") val reach_number: Int,
    @SerializedName("reachsteps") val reachsteps: Int,
    @SerializedName("signupnum") val signup_number: Int,
    @SerializedName("issignup") private val issignup: Int) {

    fun is_signup(): Int = issignup
}
