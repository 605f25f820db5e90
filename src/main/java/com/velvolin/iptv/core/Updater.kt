package com.velvolin.iptv.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads an update APK and installs it through PackageInstaller. */
object Updater {
    private val http by lazy { OkHttpClient.Builder().dns(Net.resilientDns).build() }

    /** Relative APK paths → full URL on the update host. */
    fun absolute(url: String): String =
        if (url.startsWith("http", true)) url else "https://updates.example/${url.trimStart('/')}"

    suspend fun download(ctx: Context, url: String): File? = withContext(Dispatchers.IO) {
        runCatching {
            val req = Request.Builder().url(absolute(url))
                .header("User-Agent", "").build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val out = File(ctx.cacheDir, "update.apk")
                resp.body?.byteStream()?.use { i -> out.outputStream().use { o -> i.copyTo(o) } }
                out
            }
        }.getOrNull()
    }

    fun canInstall(ctx: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ctx.packageManager.canRequestPackageInstalls()

    /** Sends the user to grant "install unknown apps" for this app. */
    fun requestInstallPermission(ctx: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Installs via a PackageInstaller session; the result is delivered to InstallReceiver. A
     *  session that fails to take the APK is abandoned and the error thrown on. */
    fun install(ctx: Context, file: File) {
        val pi = ctx.packageManager.packageInstaller
        val id = pi.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
        runCatching { pi.openSession(id).use { s ->
            file.inputStream().use { ins -> s.openWrite("trex_update", 0, file.length()).use { outs -> ins.copyTo(outs); s.fsync(outs) } }
            val intent = Intent(ctx, InstallReceiver::class.java).setAction("com.velvolin.iptv.INSTALL_RESULT")
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            val pending = PendingIntent.getBroadcast(ctx, id, intent, flags)
            s.commit(pending.intentSender)
        } }.onFailure { pi.abandonSession(id) }.getOrThrow()
    }
}
