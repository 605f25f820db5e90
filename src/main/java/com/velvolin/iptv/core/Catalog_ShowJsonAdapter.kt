package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes Catalog.Show keyed by seriesId; added and categoryId are the parameters with
 * declared defaults.
 */
class Catalog_ShowJsonAdapter(moshi: Moshi) : JsonAdapter<Catalog.Show>() {
    /**
     * Index positions in this list are the when branch numbers in fromJson and must stay aligned.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("seriesId", "name", "cover", "plot", "rating", "added", "categoryId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "seriesId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "cover")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "added")

    @Volatile private var constructorRef: Constructor<Catalog.Show>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Catalog.Show)"

    override fun fromJson(reader: JsonReader): Catalog.Show {
        var seriesId: String? = null
        var name: String? = null
        var cover: String? = null
        var plot: String? = null
        var rating: String? = null
        // 0L keeps the primitive long argument of the mask constructor non-null; if added is
        // absent, bit 5 stays set and the class default is used.
        var added: Long? = 0L
        var categoryId: String? = null
        // One set bit per defaulted parameter; a bit is cleared once its value was read.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Fields the catalog does not model are skipped rather than rejected.
                    reader.skipValue()
                }
                // Present-but-null seriesId or name throws immediately; absence is only detected
                // after the object ends.
                0 -> seriesId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("seriesId", "seriesId", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> cover = nullableStringAdapter.fromJson(reader)
                3 -> plot = nullableStringAdapter.fromJson(reader)
                4 -> rating = nullableStringAdapter.fromJson(reader)
                5 -> {
                    added = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("added", "added", reader)
                    // Bit 5 marks added as supplied; leaving it set would restore the default.
                    mask = mask and 0x0000_0020.inv()
                }
                6 -> {
                    categoryId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0040.inv()
                }
            }
        }
        reader.endObject()

        // -97 equals -1 minus 0x20 and 0x40, so both optional fields were read and no defaults are
        // needed.
        if (mask == -97) {
            return Catalog.Show(
                seriesId = seriesId ?: throw Util.missingProperty("seriesId", "seriesId", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                cover = cover,
                plot = plot,
                rating = rating,
                added = added!!,
                categoryId = categoryId,
            )
        }

        // The reflective constructor is looked up once and cached in the volatile field for later
        // parses.
        @Suppress("UNCHECKED_CAST", "RedundantSuppression")
        val localConstructorRef = this.constructorRef
            ?: Catalog.Show::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // mask is passed with a null marker; required fields throw a missing-property error if
        // never seen.
        return localConstructorRef.newInstance(
            seriesId ?: throw Util.missingProperty("seriesId", "seriesId", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            cover,
            plot,
            rating,
            added,
            categoryId,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Catalog.Show?) {
        if (value_ == null) {
            // Null shows cannot be written directly; the caller must wrap the adapter to allow
            // them.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("seriesId")
        stringAdapter.toJson(writer, value_.seriesId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("cover")
        nullableStringAdapter.toJson(writer, value_.cover)
        writer.name("plot")
        nullableStringAdapter.toJson(writer, value_.plot)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("added")
        longAdapter.toJson(writer, value_.added)
        writer.name("categoryId")
        nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.endObject()
    }
}
