package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Decodes a JSON object into XtSeriesMeta, tracking which of the nine properties were actually
 * present so absent ones keep their declared defaults.
 */
class XtSeriesMetaJsonAdapter(moshi: Moshi) : JsonAdapter<XtSeriesMeta>() {
    /**
     * Order of names here fixes the index selectName returns, so it must match the when branches
     * below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("plot", "cast", "director",
            "genre", "releaseDate", "rating", "cover", "backdrop_path", "youtube_trailer")

    /**
     * One shared nullable String adapter serves all eight string properties; a JSON null yields a
     * Kotlin null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "plot")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "backdrop_path")

    /**
     * Cached after the first lookup; a race only repeats the reflective lookup, giving an equal
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<XtSeriesMeta>? = null

    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("XtSeriesMeta").append(')') }

    override fun fromJson(reader: JsonReader): XtSeriesMeta {
        var plot: String? = null
        var cast: String? = null
        var director: String? = null
        var genre: String? = null
        var releaseDate: String? = null
        var rating: String? = null
        var cover: String? = null
        var backdrop_path: List<String>? = null
        var youtube_trailer: String? = null
        // Bit i starts set and is cleared when property i is read, so a set bit means absent and
        // use the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated name simply overwrites the earlier value; the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    plot = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                1 -> {
                    cast = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000002.inv()
                }
                2 -> {
                    director = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    genre = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                4 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000010.inv()
                }
                5 -> {
                    rating = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000020.inv()
                }
                6 -> {
                    cover = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000040.inv()
                }
                7 -> {
                    backdrop_path = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000080.inv()
                }
                8 -> {
                    youtube_trailer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000100.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All nine properties present: use the primary constructor directly.
        if (mask0 == 0xfffffe00.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return XtSeriesMeta(
                plot = plot,
                cast = cast,
                director = director,
                genre = genre,
                releaseDate = releaseDate,
                rating = rating,
                cover = cover,
                backdrop_path = backdrop_path,
                youtube_trailer = youtube_trailer
            )
        }
        // The synthetic defaults constructor takes the nine values plus the mask and a marker; it
        // applies defaults for each set bit.
        val localConstructor: Constructor<XtSeriesMeta> = this.constructorRef ?:
                XtSeriesMeta::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, List::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // For example, with only plot present mask0 is -2, so bits 1 to 8 stay set and those eight
        // fields get their defaults.
        return localConstructor.newInstance(
            plot,
            cast,
            director,
            genre,
            releaseDate,
            rating,
            cover,
            backdrop_path,
            youtube_trailer,
            mask0,
            null
        )
    }

    /**
     * Nulls inside the object are written as JSON null, but a null object itself is rejected.
     */
    override fun toJson(writer: JsonWriter, value_: XtSeriesMeta?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine names are always written, including ones whose value is null.
        writer.beginObject()
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("cast")
        nullableStringAdapter.toJson(writer, value_.cast)
        writer.name("director")
        nullableStringAdapter.toJson(writer, value_.director)
        writer.name("genre")
        nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("releaseDate")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("backdrop_path")
        nullableListOfStringAdapter.toJson(writer, value_.backdrop_path)
        writer.name("youtube_trailer")
        nullableStringAdapter.toJson(writer, value_.youtube_trailer)
        writer.endObject()
    }
}
