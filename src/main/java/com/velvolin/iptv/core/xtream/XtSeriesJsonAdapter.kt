package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [XtSeries].
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
class XtSeriesJsonAdapter(moshi: Moshi) : JsonAdapter<XtSeries>() {

    /**
     * Position in this list is the branch number and the bit index in fromJson, so num is bit 0
     * and releaseDate is bit 9.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "num",
        "name",
        "series_id",
        "cover",
        "plot",
        "genre",
        "rating",
        "category_id",
        "last_modified",
        "releaseDate"
    )

    /**
     * One String adapter serves all ten fields because they share the same type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "num")

    @Volatile
    private var constructorRef: Constructor<XtSeries>? = null

    override fun toString(): String = "GeneratedJsonAdapter(XtSeries)"

    override fun fromJson(reader: JsonReader): XtSeries? {
        reader.beginObject()

        var num: String? = null
        var name: String? = null
        var series_id: String? = null
        var cover: String? = null
        var plot: String? = null
        var genre: String? = null
        var rating: String? = null
        var category_id: String? = null
        var last_modified: String? = null
        var releaseDate: String? = null

        // Each recognised key clears its bit, whether its value is a string or null; the bits left
        // set mark fields that keep their default.
        var mask: Int = -1

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    num = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b1.inv()
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b10.inv()
                }
                2 -> {
                    series_id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b100.inv()
                }
                3 -> {
                    cover = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b1000.inv()
                }
                4 -> {
                    plot = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b10000.inv()
                }
                5 -> {
                    genre = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b100000.inv()
                }
                6 -> {
                    rating = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b1000000.inv()
                }
                7 -> {
                    category_id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b10000000.inv()
                }
                8 -> {
                    last_modified = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b100000000.inv()
                }
                9 -> {
                    releaseDate = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0b1000000000.inv()
                }
            }
        }

        reader.endObject()

        // -1024 is -1 with the ten low bits cleared, meaning every key was seen. If only num and
        // name arrive, mask is -4, so parsing goes through the default-filling constructor
        // instead.
        if (mask == -1024) {
            return XtSeries(
                num = num,
                name = name,
                series_id = series_id,
                cover = cover,
                plot = plot,
                genre = genre,
                rating = rating,
                category_id = category_id,
                last_modified = last_modified,
                releaseDate = releaseDate
            )
        }

        // The reflective lookup runs at most once per thread race and is then cached; its
        // parameter list must match the ten String fields in declaration order, then the mask,
        // then the marker.
        val localConstructor: Constructor<XtSeries>? = this.constructorRef
        val resolvedConstructor = localConstructor ?: XtSeries::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // Values for absent fields are still passed as null here; the mask makes the constructor
        // replace them with their declared defaults.
        return resolvedConstructor.newInstance(
            num,
            name,
            series_id,
            cover,
            plot,
            genre,
            rating,
            category_id,
            last_modified,
            releaseDate,
            mask,
            null
        )
    }

    /**
     * Writes all ten keys in the same order as the options list, so the output can be read back by
     * fromJson.
     */
    override fun toJson(writer: JsonWriter, value: XtSeries?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("num")
        this.nullableStringAdapter.toJson(writer, value.num)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value.name)
        writer.name("series_id")
        this.nullableStringAdapter.toJson(writer, value.series_id)
        writer.name("cover")
        this.nullableStringAdapter.toJson(writer, value.cover)
        writer.name("plot")
        this.nullableStringAdapter.toJson(writer, value.plot)
        writer.name("genre")
        this.nullableStringAdapter.toJson(writer, value.genre)
        writer.name("rating")
        this.nullableStringAdapter.toJson(writer, value.rating)
        writer.name("category_id")
        this.nullableStringAdapter.toJson(writer, value.category_id)
        writer.name("last_modified")
        this.nullableStringAdapter.toJson(writer, value.last_modified)
        writer.name("releaseDate")
        this.nullableStringAdapter.toJson(writer, value.releaseDate)
        writer.endObject()
    }
}
