/*
 * Retrofit calls for the tiger machine: reading its info, drawing, claiming drawn coins,
 * exchanging a box and getting a chance after a video. The draw and the video chance send the
 * lottery id plainly. The coin and box claims send one field signed by NetworkManager.sign.
 */
package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface TigerRequest {
    @GET("tiger/info")
    fun getTigerInfo(@Header("Authorization") authorization: String, @Query("code") code: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("tiger/draw")
    fun getLuckyDraw(@Header("Authorization") authorization: String, @Field("lotteryid") lotteryid: Int): Call<ResponseBody>

    /** [sign]: "lotteryitemid=..&isdouble=..&timestamp=..", XXTEA-encrypted and in Base64. */
    @FormUrlEncoded
    @POST("tiger/fetchcoins")
    fun fetchcoins(@Header("Authorization") authorization: String, @Field("sign") sign: String): Call<ResponseBody>

    /** [sign]: "lotteryid=..&stage=..&timestamp=..", XXTEA-encrypted and in Base64. */
    @FormUrlEncoded
    @POST("tiger/boxExchange")
    fun boxExchange(@Header("Authorization") authorization: String, @Field("sign") sign: String): Call<ResponseBody>

    /**
     * Like the draw, this sends the lottery id unsigned.
     */
    @FormUrlEncoded
    @POST("tiger/videoChance")
    fun videoChance(@Header("Authorization") authorization: String, @Field("lotteryid") lotteryid: Int): Call<ResponseBody>
}
