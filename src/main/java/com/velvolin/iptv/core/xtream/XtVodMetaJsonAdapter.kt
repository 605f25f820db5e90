package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class XtVodMetaJsonAdapter(moshi: Moshi) : JsonAdapter<XtVodMeta>() {
    /**
     * Cached on first use; a race only causes a second identical reflective lookup, and the
     * volatile write makes the cached constructor visible to other threads.
     */
    @Volatile
    private var constructorRef: Constructor<XtVodMeta>? = null

    /**
     * Option indices 0..9 must match the when branches in fromJson and the mask bits 0x1..0x200;
     * reordering this list without both breaks field mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "plot", "cast", "director", "genre", "releasedate", "rating", "duration", "movie_image", "backdrop_path", "youtube_trailer"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "plot")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "backdrop_path")

    override fun toString(): String = "GeneratedJsonAdapter(XtVodMeta)"

    override fun fromJson(reader: JsonReader): XtVodMeta {
        reader.beginObject()
        var mask0 = -1
        var plot: String? = null
        var cast: String? = null
        var director: String? = null
        var genre: String? = null
        var releasedate: String? = null
        var rating: String? = null
        var duration: String? = null
        var movie_image: String? = null
        var backdrop_path: List<String>? = null
        var youtube_trailer: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Explicit JSON null still clears the bit, so a present null overrides any default
                // rather than triggering it.
                0 -> { plot = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x1.inv() }
                1 -> { cast = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv() }
                2 -> { director = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv() }
                3 -> { genre = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv() }
                4 -> { releasedate = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv() }
                5 -> { rating = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv() }
                6 -> { duration = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv() }
                7 -> { movie_image = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv() }
                8 -> { backdrop_path = nullableListOfStringAdapter.fromJson(reader); mask0 = mask0 and 0x100.inv() }
                9 -> { youtube_trailer = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x200.inv() }
                -1 -> {
                    // Unknown keys are skipped so extra server fields never fail parsing;
                    // duplicate known keys keep the last value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // mask0 starts at -1 and each field read clears its bit; ten fields clear bits 0x1..0x200,
        // so -1 with the low ten bits cleared is -1024, meaning every key appeared at least once.
        if (mask0 == -1024) {
            return XtVodMeta(plot, cast, director, genre, releasedate, rating, duration, movie_image, backdrop_path, youtube_trailer)
        }
        // Some fields were absent: use the synthetic defaults constructor so their default values apply
        val localConstructor: Constructor<XtVodMeta> = this.constructorRef
            ?: XtVodMeta::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, List::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Passing mask0 tells the defaults constructor which arguments to replace with their
        // declared defaults; set bits mark absent fields. For example, a payload with only "plot"
        // gives mask0 = -2, so the other nine take defaults.
        return localConstructor.newInstance(plot, cast, director, genre, releasedate, rating, duration, movie_image, backdrop_path, youtube_trailer, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: XtVodMeta?) {
        // Nulls are rejected here; callers writing nullable values rely on nullSafe() wrapping.
        val value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Every field is written, including nulls, so output always has all ten keys.
        writer.name("plot"); nullableStringAdapter.toJson(writer, value.plot)
        writer.name("cast"); nullableStringAdapter.toJson(writer, value.cast)
        writer.name("director"); nullableStringAdapter.toJson(writer, value.director)
        writer.name("genre"); nullableStringAdapter.toJson(writer, value.genre)
        writer.name("releasedate"); nullableStringAdapter.toJson(writer, value.releasedate)
        writer.name("rating"); nullableStringAdapter.toJson(writer, value.rating)
        writer.name("duration"); nullableStringAdapter.toJson(writer, value.duration)
        writer.name("movie_image"); nullableStringAdapter.toJson(writer, value.movie_image)
        writer.name("backdrop_path"); nullableListOfStringAdapter.toJson(writer, value.backdrop_path)
        writer.name("youtube_trailer"); nullableStringAdapter.toJson(writer, value.youtube_trailer)
        writer.endObject()
    }
}
