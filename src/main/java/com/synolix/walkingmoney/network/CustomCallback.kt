package com.synolix.walkingmoney.network

import com.synolix.walkingmoney.common.DebugLog
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads the server's envelope {"code": 0, "msg": "...", "data": ...}. Code 0 hands a JSONObject
 * or JSONArray data to onResponseSucceed; any other code, an unreadable answer or a network
 * failure goes to onErrorMsg.
 */
abstract class CustomCallback(val tag: String) : Callback<ResponseBody> {

    companion object {
        const val SUCCESS = 0
        const val NETWORK_ERROR = -1
    }

    abstract fun onResponseSucceed(data: Any)

    open fun onErrorMsg(msg: String, code: Int) {
        DebugLog.d(tag, "onErrorMsg code=$code msg=$msg")
    }

    /** Called with the envelope's data, which may be missing or JSON null. */
    internal open fun onData(data: Any?) {
        if (data is JSONObject || data is JSONArray) {
            onResponseSucceed(data)
        }
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val json = try {
            JSONObject(response.body()?.string() ?: "")
        } catch (e: JSONException) {
            null
        }
        when {
            json == null -> onErrorMsg(response.message(), response.code())
            json.optInt("code", NETWORK_ERROR) != SUCCESS ->
                onErrorMsg(json.optString("msg"), json.optInt("code", NETWORK_ERROR))
            else -> onData(json.opt("data"))
        }
    }

    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        onErrorMsg(throwable.message ?: throwable.toString(), NETWORK_ERROR)
    }
}
