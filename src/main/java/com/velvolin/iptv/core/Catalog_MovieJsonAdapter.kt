package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes Catalog.Movie; added and categoryId are the only parameters that may be left to
 * their declared defaults.
 */
class Catalog_MovieJsonAdapter(moshi: Moshi) : JsonAdapter<Catalog.Movie>() {
    /**
     * Option indexes map one to one onto the when branches below, so the order of this list is
     * fixed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("streamId", "name", "icon", "ext", "rating", "added", "categoryId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "streamId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "icon")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "added")

    @Volatile private var constructorRef: Constructor<Catalog.Movie>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Catalog.Movie)"

    override fun fromJson(reader: JsonReader): Catalog.Movie {
        var streamId: String? = null
        var name: String? = null
        var icon: String? = null
        var ext: String? = null
        var rating: String? = null
        // Starts as 0L, not null, so the primitive long slot of the mask constructor always gets a
        // value; the class default still wins when bit 5 stays set.
        var added: Long? = 0L
        var categoryId: String? = null
        // One set bit per defaulted parameter; a bit is cleared once its value was read.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    // Any key not listed in options is skipped together with its value.
                    reader.skipValue()
                }
                0 -> streamId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("streamId", "streamId", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> icon = nullableStringAdapter.fromJson(reader)
                3 -> ext = nullableStringAdapter.fromJson(reader)
                4 -> rating = nullableStringAdapter.fromJson(reader)
                5 -> {
                    // A JSON null for added is rejected, since the field is a primitive long.
                    added = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("added", "added", reader)
                    // Clears bit 5 for added; bit 6 below does the same for categoryId.
                    mask = mask and 0x0000_0020.inv()
                }
                6 -> {
                    categoryId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x0000_0040.inv()
                }
            }
        }
        reader.endObject()

        // -97 is -1 with bits 5 and 6 cleared (0x20 + 0x40 = 96): both defaulted fields were
        // present, so the plain constructor applies.
        if (mask == -97) {
            return Catalog.Movie(
                streamId = streamId ?: throw Util.missingProperty("streamId", "streamId", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                icon = icon,
                ext = ext,
                rating = rating,
                added = added!!,
                categoryId = categoryId,
            )
        }

        // Used when added or categoryId was absent; the mask tells the constructor which of them
        // to default.
        @Suppress("UNCHECKED_CAST", "RedundantSuppression")
        val localConstructorRef = this.constructorRef
            ?: Catalog.Movie::class.java.getDeclaredConstructor(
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
        // Each set bit in mask makes the constructor ignore the matching argument and use its
        // default instead.
        return localConstructorRef.newInstance(
            streamId ?: throw Util.missingProperty("streamId", "streamId", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            icon,
            ext,
            rating,
            added,
            categoryId,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Catalog.Movie?) {
        if (value_ == null) {
            // A null Movie is refused rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("streamId")
        stringAdapter.toJson(writer, value_.streamId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("ext")
        nullableStringAdapter.toJson(writer, value_.ext)
        writer.name("rating")
        nullableStringAdapter.toJson(writer, value_.rating)
        writer.name("added")
        longAdapter.toJson(writer, value_.added)
        writer.name("categoryId")
        nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.endObject()
    }
}
