/*
 * Retrofit calls for the goal competition: reading its info and signing up. Both carry the user's
 * authorization and a competition type.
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

interface GoalRequest {
    @GET("goal/info")
    fun getCompetitionInfo(@Header("Authorization") authorization: String, @Query("type") type: Int): Call<ResponseBody>

    @FormUrlEncoded
    @POST("goal/signUp")
    fun signUp(@Header("Authorization") authorization: String, @Field("type") type: Int): Call<ResponseBody>
}
