package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes Catalog.Channel as a JSON object; the option names double as the JSON keys
 * written by toJson.
 */
class Catalog_ChannelJsonAdapter(moshi: Moshi) : JsonAdapter<Catalog.Channel>() {
    /**
     * The index of each name here is the branch number in fromJson's when, so reordering this list
     * requires renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("streamId", "name", "icon", "epgId", "hasArchive", "categoryId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "streamId")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "icon")
    /**
     * A primitive boolean adapter: a JSON null for hasArchive is reported as an unexpected null
     * instead of being stored.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "hasArchive")

    /**
     * Cached on first use; two threads racing here only repeat the reflective lookup.
     */
    @Volatile private var constructorRef: Constructor<Catalog.Channel>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Catalog.Channel)"

    override fun fromJson(reader: JsonReader): Catalog.Channel {
        var streamId: String? = null
        var name: String? = null
        var icon: String? = null
        var epgId: String? = null
        var hasArchive: Boolean? = null
        var categoryId: String? = null
        // One set bit per defaulted parameter; a bit is cleared once its value was read.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped with their values, so extra server fields never
                    // fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                // A present but null streamId fails here, while an absent one fails later as a
                // missing property.
                0 -> streamId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("streamId", "streamId", reader)
                1 -> name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> icon = nullableStringAdapter.fromJson(reader)
                3 -> epgId = nullableStringAdapter.fromJson(reader)
                4 -> hasArchive = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("hasArchive", "hasArchive", reader)
                5 -> {
                    categoryId = nullableStringAdapter.fromJson(reader)
                    // Clears bit 5, the sixth constructor parameter, so the given categoryId, even
                    // null, replaces the declared default.
                    mask = mask and 0x0000_0020.inv()
                }
            }
        }
        reader.endObject()

        // -33 is -1 with only bit 5 cleared, meaning every defaulted parameter was read and the
        // plain constructor can be used.
        if (mask == -33) {
            return Catalog.Channel(
                streamId = streamId ?: throw Util.missingProperty("streamId", "streamId", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                icon = icon,
                epgId = epgId,
                hasArchive = hasArchive ?: throw Util.missingProperty("hasArchive", "hasArchive", reader),
                categoryId = categoryId,
            )
        }

        // Without categoryId the constructor taking the bit mask and marker is used, so the class
        // fills in its own default.
        @Suppress("UNCHECKED_CAST", "RedundantSuppression")
        val localConstructorRef = this.constructorRef
            ?: Catalog.Channel::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The trailing null fills the marker parameter; required fields are still checked here.
        return localConstructorRef.newInstance(
            streamId ?: throw Util.missingProperty("streamId", "streamId", reader),
            name ?: throw Util.missingProperty("name", "name", reader),
            icon,
            epgId,
            hasArchive ?: throw Util.missingProperty("hasArchive", "hasArchive", reader),
            categoryId,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: Catalog.Channel?) {
        if (value_ == null) {
            // Writing a null Channel is refused; callers wanting null output must wrap this
            // adapter.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("streamId")
        stringAdapter.toJson(writer, value_.streamId)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("icon")
        nullableStringAdapter.toJson(writer, value_.icon)
        writer.name("epgId")
        nullableStringAdapter.toJson(writer, value_.epgId)
        writer.name("hasArchive")
        booleanAdapter.toJson(writer, value_.hasArchive)
        writer.name("categoryId")
        nullableStringAdapter.toJson(writer, value_.categoryId)
        writer.endObject()
    }
}
