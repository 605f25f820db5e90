package com.velvolin.iptv.core

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Device management service API. */
interface DeviceApi {

    /**
     * Both queries are nullable; Retrofit omits a null query parameter from the URL.
     */
    @GET("v1/device/config")
    suspend fun config(
        @Query("device_id") deviceId: String? = null,
        @Query("key") key: String? = null
    ): Response<ConfigResp>

    @POST("v1/device/register")
    suspend fun register(@Body body: RegisterReq): Response<RegisterResp>

    @POST("v1/device/heartbeat")
    suspend fun heartbeat(@Body body: HeartbeatReq): Response<Unit>

    @POST("v1/device/reset")
    suspend fun reset(@Body body: ResetReq): Response<Unit>

    @GET("v1/device/playlist")
    suspend fun playlist(
        @Query("device_id") id: String,
        @Query("key") key: String
    ): Response<PlaylistResp>

    /**
     * Form-encoded unlike the JSON endpoints, and the path has no v1/device prefix, so it resolves
     * differently against the base URL.
     */
    @FormUrlEncoded
    @POST("add")
    suspend fun addPlaylist(
        @Field("key") key: String,
        @Field("name") name: String,
        @Field("type") type: String,
        @Field("host") host: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("human") human: String = "1"
    ): Response<okhttp3.ResponseBody>

    @POST("v1/device/notif_seen")
    suspend fun notifSeen(@Body body: NotifSeenReq): Response<Unit>

    /**
     * Takes no device id or key.
     */
    @GET("v1/device/hosts")
    suspend fun hosts(): Response<HostsResp>
}
