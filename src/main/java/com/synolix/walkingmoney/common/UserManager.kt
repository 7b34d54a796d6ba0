package com.synolix.walkingmoney.common

import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import org.json.JSONObject

/** The signed-in user, kept in MMKV. An empty authorization means nobody is signed in. */
object UserManager {
    private const val MMKV_AUTHORIZATION = "MMKV_AUTHORIZATION"
    private const val MMKV_USER_INFO = "MMKV_USER_INFO"
    private const val MMKV_COINS = "MMKV_COINS"

    val authorization: String
        get() = MMKV.defaultMMKV().getString(MMKV_AUTHORIZATION, "") ?: ""

    val isLogin: Boolean
        get() = authorization.isNotEmpty()

    var coins: Int
        get() = MMKV.defaultMMKV().getInt(MMKV_COINS, 0)
        set(value) {
            MMKV.defaultMMKV().putInt(MMKV_COINS, value)
        }

    fun getUserInfo(): UserInfo? =
        MMKV.defaultMMKV().getString(MMKV_USER_INFO, null)?.let { Gson().fromJson(it, UserInfo::class.java) }

    /** Keeps what the server answered to a sign-in: the authorization, the coins and the user info. */
    fun login(data: JSONObject) {
        MMKV.defaultMMKV().putString(MMKV_AUTHORIZATION, data.optString("authorization"))
        saveUserInfo(data)
        coins = data.optInt("coins")
    }

    fun saveUserInfo(data: JSONObject) {
        MMKV.defaultMMKV().putString(MMKV_USER_INFO, data.toString())
    }
}

data class UserInfo(val dailycheckstatus: Int, val doubledailycheckstatus: Int)
