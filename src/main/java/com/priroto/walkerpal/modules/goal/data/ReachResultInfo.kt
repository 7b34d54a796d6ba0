/*
 * Holds one goal-reach result that Gson builds from JSON and that Android passes between
 * components as a Parcelable. The Parcel constructor rebuilds an instance by reading the eight
 * fields in exactly the order writeToParcel writes them, and CREATOR hands that constructor to the
 * framework.
 */
package com.priroto.walkerpal.modules.goal.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * JSON keys differ from property names, such as reachnum mapping to reach_number.
 */
data class ReachResultInfo(
    @SerializedName("id") val id: Int,
    @SerializedName("day") var day: String = "",
    @SerializedName("type") var type: Int,
    @SerializedName("is_get") var is_get: Int,
    @SerializedName("reachnum") var reach_number: Int,
    @SerializedName("totalprize") val total_prize: Int,   //目标奖励金币数
    @SerializedName("rewardcoins") val get_coin: Int,
    @SerializedName("showstatus") val showstatus: Int) : Parcelable {
    /**
     * Reads must stay in the same order and types as writeToParcel. Adding, removing or reordering
     * a field on only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(day)
        dest.writeInt(type)
        dest.writeInt(is_get)
        dest.writeInt(reach_number)
        dest.writeInt(total_prize)
        dest.writeInt(get_coin)
        dest.writeInt(showstatus)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReachResultInfo> = object : Parcelable.Creator<ReachResultInfo> {
            override fun createFromParcel(dest: Parcel): ReachResultInfo {
                return ReachResultInfo(dest)
            }

            // Returns an array of nulls that the framework then fills with instances.
            override fun newArray(size: Int): Array<ReachResultInfo?> {
                return arrayOfNulls(size)
            }
        }

    }
}
