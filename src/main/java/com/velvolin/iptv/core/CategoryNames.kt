package com.velvolin.iptv.core

import android.content.Context
import com.velvolin.iptv.R
import java.text.Normalizer

/**
 * Translates the provider's category names into the app locale.
 *
 * Matching normalises the name (strip accents/prefix/case) then looks it up in
 * [MAP]. Add aliases here as new provider variants appear; anything unmapped
 * falls through to the raw name.
 */
object CategoryNames {

    /**
     * NFD splits accented letters into base plus combining marks, which \p{Mn} then drops, so
     * "Séries" becomes "series". Whitespace runs collapse to one space so "series  tv" matches
     * "series tv".
     */
    private fun norm(s: String): String =
        Normalizer.normalize(s, Normalizer.Form.NFD)
            .replace("\\p{Mn}+".toRegex(), "")
            .lowercase()
            .replace("\\s+".toRegex(), " ")
            .trim()

    // Strip leading provider country/lang prefixes like "FR| ", "AR|", "EN-".
    private fun stripPrefix(s: String): String =
        s.trim().trim('|').trim().replace(Regex("^[A-Za-z]{2,4}\\s*[|:\\-–]\\s*"), "").trim()

    // Already-normalised key → string resource. Lookup normalises the incoming
    // name the same way, so variants (case/accents/prefix) collapse onto one key.
    private val MAP: Map<String, Int> = buildMap {
        // Keys are not passed through norm, so each one must already be lowercase, accent-free and
        // single-spaced, or it can never match.
        listOf("all", "tout", "tous", "todos", "toutes", "general", "الكل")
            .forEach { put(it, R.string.all) }
        listOf("movies", "movie", "films", "film", "peliculas", "pelicula", "vod", "افلام", "أفلام")
            .forEach { put(it, R.string.movies) }
        listOf("series", "serie", "seriex", "series tv", "مسلسلات")
            .forEach { put(it, R.string.series) }
        listOf("kids", "enfants", "enfant", "ninos", "dessins animes", "cartoons", "اطفال", "أطفال")
            .forEach { put(it, R.string.cat_kids) }
        listOf("sport", "sports", "deportes", "رياضة", "رياضه")
            .forEach { put(it, R.string.cat_sports) }
        listOf("news", "actualites", "actualite", "info", "infos", "noticias", "اخبار", "أخبار")
            .forEach { put(it, R.string.cat_news) }
        listOf("music", "musique", "musica", "موسيقى")
            .forEach { put(it, R.string.cat_music) }
        listOf("documentaries", "documentary", "documentaires", "documentaire", "documentales", "وثائقيات", "وثائقي")
            .forEach { put(it, R.string.cat_documentaries) }
        listOf("adults", "adult", "adultes", "adulte", "adultos", "xxx", "للكبار", "للبالغين")
            .forEach { put(it, R.string.cat_adults) }
        listOf("entertainment", "divertissement", "divertissements", "entretenimiento", "ترفيه")
            .forEach { put(it, R.string.cat_entertainment) }
    }

    /** Localized display name, or the original if we have no mapping. */
    fun localize(ctx: Context, name: String): String {
        // Prefix is stripped before normalising, e.g. "FR| Films" → "Films" → "films" →
        // R.string.movies.
        val key = norm(stripPrefix(name))
        // Unmapped names come back exactly as given, prefix included, not in their stripped form.
        val res = MAP[key] ?: return name
        return ctx.getString(res)
    }

    /**
     * Only the name changes; copy keeps every other field of each category.
     */
    fun localize(ctx: Context, cats: List<Catalog.Category>): List<Catalog.Category> =
        cats.map { it.copy(name = localize(ctx, it.name)) }
}
