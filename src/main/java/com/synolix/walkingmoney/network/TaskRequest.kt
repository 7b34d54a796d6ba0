/*
 * Retrofit calls behind the home tasks: the task list, task and red-packet coins, check-in, step
 * coins and the red check. Coin claims send one signed field. Check-in and the red-check upload
 * send plain fields. Every call returns the raw body for the caller's callback to parse.
 */
package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The home screen's requests; a [sign] is made by NetworkManager.sign. */
interface TaskRequest {
    @GET("task/list")
    fun getTaskList(@Header("Authorization") authorization: String): Call<ResponseBody>

    /** [sign]: "code=..&isdouble=..&steps=..". */
    @FormUrlEncoded
    @POST("task/coins")
    fun getTaskCoins(@Header("Authorization") authorization: String, @Field("sign") sign: String): Call<ResponseBody>

    /** [sign]: "isdouble=..". */
    @FormUrlEncoded
    @POST("task/redPacket")
    fun getRedPacket(@Header("Authorization") authorization: String, @Field("sign") sign: String): Call<ResponseBody>

    /**
     * Unlike the coin claims, check-in sends its doubling flag as a plain, unsigned field.
     */
    @FormUrlEncoded
    @POST("task/checkIn")
    fun checkIn(@Header("Authorization") authorization: String, @Field("isdouble") isDouble: Int): Call<ResponseBody>

    /** [sign]: "steps=..", the steps not yet paid. */
    @FormUrlEncoded
    @POST("step/coins")
    fun executeStepCoin(@Header("Authorization") authorization: String, @Field("sign") sign: String): Call<ResponseBody>

    @GET("redcheck/info")
    fun getRedCheckInfo(@Header("Authorization") authorization: String): Call<ResponseBody>

    /**
     * The count goes as a plain form field, without a signature.
     */
    @FormUrlEncoded
    @POST("redcheck/upload")
    fun uploadRedCheck(@Header("Authorization") authorization: String, @Field("count") count: Int): Call<ResponseBody>
}
