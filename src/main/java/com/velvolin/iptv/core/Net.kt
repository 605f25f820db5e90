package com.velvolin.iptv.core

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.velvolin.iptv.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/** The app's HTTP clients: the device panel API and the two resolvers. */
object Net {
    /** Committed adapters where they exist, reflection for the DTOs that have none. */
    val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    val resilientDns: Dns get() = ResilientDns
    val streamDns: Dns get() = FastDns

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(resilientDns)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("User-Agent", BuildConfig.USER_AGENT).build())
            }
            .build()
    }

    /** The provider's player API (Catalog) shares this client, so resetConnections covers it too. */
    val http: OkHttpClient get() = client

    /** The system property iptv.api_base, when set, replaces BuildConfig.API_BASE (runs and tests point it at a local panel). */
    val device: DeviceApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("iptv.api_base") ?: BuildConfig.API_BASE)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(DeviceApi::class.java)
    }

    /** Drops pooled connections and cached DNS answers, e.g. after the WARP tunnel goes up or down. */
    fun resetConnections() {
        runCatching { client.connectionPool.evictAll() }
        PlayerFactory.evictConnections()
        runCatching { FastDns.clear() }
    }
}
