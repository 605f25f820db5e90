package com.velvolin.iptv.core

import android.content.Context
import com.velvolin.iptv.BuildConfig
import retrofit2.Response

/** The device panel (Net.device) as the boot flow uses it: calls bound to this device's id and key. */
object ApiClient {
    fun get(ctx: Context) = Session(ctx.applicationContext)

    /** The panel's playlist call for any device id and key. */
    suspend fun deviceStatus(id: String, key: String): Response<PlaylistResp> = Net.device.playlist(id, key)

    class Session(private val ctx: Context) {
        suspend fun validateDevice(): Response<PlaylistResp> = deviceStatus(Device.id(ctx), Device.activationKey(ctx))

        /**
         * Registers the device and adopts the activation key the panel issues. Answers with the
         * device's playlist when the panel says it has one, else with the registration status alone.
         */
        suspend fun register(req: RegisterRequest): Response<PlaylistResp> {
            // A request without a device code sends the stored activation key instead.
            val r = Net.device.register(RegisterReq(req.device_id, req.device_code ?: Device.activationKey(ctx),
                req.device_name, null, BuildConfig.VERSION_NAME)).body()
            Device.adoptKey(ctx, r?.key)
            // Without a parsed body the status reads as "pending" and no playlist is fetched.
            return if (r?.has_playlist == true) validateDevice() else Response.success(PlaylistResp(r?.status ?: "pending"))
        }
    }
}
