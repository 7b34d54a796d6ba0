/*
 * Retrofit calls for the account: logging in, binding a phone or WeChat, submitting an invite
 * code, and reading both ad configurations.
 */
package com.synolix.walkingmoney.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface UserRequest {
    /**
     * Login and the two ad configuration reads are the only calls here without an Authorization
     * header.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(@Field("phone") phone: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/bindPhone")
    fun bindPhone(@Header("Authorization") authorization: String, @Field("phone") phone: String): Call<ResponseBody>

    @GET("ad/config")
    fun getAdConfig(): Call<ResponseBody>

    @GET("ad/configNew")
    fun getNewAdConfig(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/inviteCode")
    fun submitInviteCode(@Header("Authorization") authorization: String, @Field("code") code: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/bindWx")
    fun bindWx(@Header("Authorization") authorization: String, @Field("code") code: String): Call<ResponseBody>
}
