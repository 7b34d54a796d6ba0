// Stand-in for the MMKV key-value store (com.tencent:mmkv), whose served AAR holds only
// Android-native code that can't load on a JVM. It keeps each store in SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private lateinit var context: Context

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return this.context.filesDir.path + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("mmkv.default")

        /**
         * mode is ignored here, and each ID becomes a private SharedPreferences file. MMKV itself
         * opens the store for access from several processes when given MULTI_PROCESS_MODE.
         */
        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int = SINGLE_PROCESS_MODE): MMKV =
            MMKV(context.getSharedPreferences(mmapID, Context.MODE_PRIVATE))
    }

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)
    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)
    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)
    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putInt(key: String, value: Int): MMKV = apply { prefs.edit().putInt(key, value).apply() }
    fun putLong(key: String, value: Long): MMKV = apply { prefs.edit().putLong(key, value).apply() }
    fun putBoolean(key: String, value: Boolean): MMKV = apply { prefs.edit().putBoolean(key, value).apply() }
    fun putString(key: String, value: String?): MMKV = apply { prefs.edit().putString(key, value).apply() }
}
