/*
 * Retrofit call that reads the user's withdrawal history as a raw body.
 */
package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface WithdrawRequest {
    @GET("withdraw/history")
    fun getWithdrawHistory(@Header("Authorization") authorization: String): Call<ResponseBody>
}
