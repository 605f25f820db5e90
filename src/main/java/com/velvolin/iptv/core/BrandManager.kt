package com.velvolin.iptv.core

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.velvolin.iptv.R
import com.velvolin.iptv.ui.BrandLoadingView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Cache de branding vindo da resposta de config do dispositivo.
 * URLs de logo são absolutizadas via `Updater.absolute` antes de gravar.
 *
 * Singleton + SharedPreferences.
 * Inclui helpers de aplicação genérica (tintar ProgressBar/botão view-nativo,
 * colorir texto, carregar logo via Coil).
 */
object BrandManager {
    private const val K_LOGO = "brand_logo"
    private const val K_NAME = "brand_name"
    private const val K_ACCENT = "brand_accent"
    private const val K_TEXT = "brand_text"
    private const val K_FOOTER = "brand_footer"

    private fun sp(ctx: Context) =
        ctx.getSharedPreferences("trex_brand", Context.MODE_PRIVATE)

    fun logoUrl(ctx: Context): String? = sp(ctx).getString(K_LOGO, null).let {
        if (it.isNullOrBlank()) null else it
    }

    /**
     * Packages with embedded media get a fixed name; only other packages read the cached name.
     */
    fun brandName(ctx: Context): String? = when {
        BrandMedia.isTrex(ctx) -> "TREX IPTV"
        BrandMedia.enabled(ctx) -> "m1k3tv"
        else -> sp(ctx).getString(K_NAME, null).takeUnless { it.isNullOrBlank() }
    }

    /**
     * An empty or malformed stored color makes parseColor throw, which is caught and returned as
     * null so callers skip tinting.
     */
    fun accent(ctx: Context): Int? = sp(ctx).getString(K_ACCENT, null)
        ?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    fun textColor(ctx: Context): Int? = sp(ctx).getString(K_TEXT, null)
        ?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    fun footerText(ctx: Context): String? = sp(ctx).getString(K_FOOTER, null)
        .takeUnless { it.isNullOrBlank() }

    fun cache(ctx: Context, dto: BrandDto?) {
        sp(ctx).edit().apply {
            // A null dto or blank logo stores an empty string, which logoUrl reads back as null.
            putString(K_LOGO, dto?.logo?.let { if (it.isBlank()) "" else Updater.absolute(it) } ?: "")
            putString(K_NAME, dto?.name ?: "")
            putString(K_ACCENT, dto?.accent ?: "")
            putString(K_TEXT, dto?.text ?: "")
            putString(K_FOOTER, dto?.footer ?: "")
            apply()
        }
    }

    /** Sincroniza em background (chamar em corrotina). Não estoura em falha. */
    suspend fun refresh(ctx: Context) {
        // A network or parse failure, or an unsuccessful response, keeps the cached values; a
        // config without a brand clears them.
        val cfg = withContext(Dispatchers.IO) {
            runCatching {
                Net.device.config(Device.id(ctx), Device.activationKey(ctx))
            }.getOrNull()?.body()
        } ?: return
        cache(ctx, cfg.brand)
    }

    // ── Aplicação genérica ───────────────────────────────────────────────────

    /** Tinta indeterminate/progress de ProgressBar e background das demais views. */
    fun applyAccent(vararg views: View?) {
        // Context comes from the first non-null view; if every view is null, or no accent is
        // cached, nothing is tinted.
        val v = views.firstOrNull { it != null } ?: return
        val accent = accent(v.context) ?: return
        val tint = ColorStateList.valueOf(accent)
        views.filterNotNull().forEach {
            // With embedded media active, loading views keep their own colors.
            if (it is BrandLoadingView && BrandMedia.enabled(it.context)) return@forEach
            when (it) {
                is ProgressBar -> {
                    it.indeterminateTintList = tint
                    it.progressTintList = tint
                }
                else -> it.backgroundTintList = tint
            }
        }
    }

    /** Aplica a cor de texto da marca. */
    fun applyTextColor(vararg views: TextView?) {
        val v = views.firstOrNull { it != null } ?: return
        val c = textColor(v.context) ?: return
        views.filterNotNull().forEach { it.setTextColor(c) }
    }

    /**
     * Carrega a logo da marca num ImageView via Coil (drawable embutido se BrandMedia ativo);
     * sem logo em cache, fica com o que já estiver.
     */
    fun applyLogo(iv: ImageView) {
        if (BrandMedia.enabled(iv.context)) {
            iv.setImageDrawable(null)
            iv.scaleType = ImageView.ScaleType.FIT_CENTER
            iv.layoutParams?.let { lp ->
                val minH = (96 * iv.resources.displayMetrics.density).toInt()
                // Only a positive fixed height below 96dp is raised; wrap or match values (zero or
                // negative) are left alone. At density 2.0, minH is 192 px.
                if (lp.height in 1 until minH) {
                    lp.height = minH
                    iv.layoutParams = lp
                }
            }
            // The embedded logo bypasses the memory cache and is requested at 384 px.
            coil.Coil.imageLoader(iv.context).enqueue(
                coil.request.ImageRequest.Builder(iv.context)
                    .data(R.drawable.logo)
                    .target(iv)
                    .size(384)
                    .crossfade(false)
                    .memoryCachePolicy(coil.request.CachePolicy.DISABLED)
                    .build()
            )
            return
        }
        // Without a cached URL the current image stays; on error the current drawable is shown
        // again.
        val url = logoUrl(iv.context) ?: return
        coil.Coil.imageLoader(iv.context).enqueue(
            coil.request.ImageRequest.Builder(iv.context)
                .data(url)
                .target(iv)
                .placeholder(iv.drawable)
                .error(iv.drawable)
                .build()
        )
    }
}
