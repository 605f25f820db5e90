package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XtVodStreamJsonAdapter(moshi: Moshi) : JsonAdapter<XtVodStream>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "num", "name", "stream_id", "stream_icon", "rating", "category_id", "container_extension", "added"
    )
    /**
     * One shared nullable String adapter serves all eight fields since they share a type.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "num")

    override fun toString(): String = "GeneratedJsonAdapter(XtVodStream)"

    override fun fromJson(reader: JsonReader): XtVodStream {
        reader.beginObject()
        var num: String? = null
        var name: String? = null
        var stream_id: String? = null
        var stream_icon: String? = null
        var rating: String? = null
        var category_id: String? = null
        var container_extension: String? = null
        var added: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A field missing from the payload stays null; a present JSON null also yields
                // null, so the two are indistinguishable after parsing.
                0 -> num = nullableStringAdapter.fromJson(reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> stream_id = nullableStringAdapter.fromJson(reader)
                3 -> stream_icon = nullableStringAdapter.fromJson(reader)
                4 -> rating = nullableStringAdapter.fromJson(reader)
                5 -> category_id = nullableStringAdapter.fromJson(reader)
                6 -> container_extension = nullableStringAdapter.fromJson(reader)
                7 -> added = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unrecognised keys are skipped with their values so additional server fields
                    // never cause a failure; the last of duplicate known keys wins.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All defaults are null, so the primary constructor gives the same result as defaults
        // would; no presence mask or reflective constructor is needed.
        return XtVodStream(num, name, stream_id, stream_icon, rating, category_id, container_extension, added)
    }

    override fun toJson(writer: JsonWriter, value_: XtVodStream?) {
        // Writing a null object throws; wrap the adapter with nullSafe() when the value may be
        // null.
        val value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // All eight keys are always emitted, null values included, so round-tripping restores the
        // same object.
        writer.name("num"); nullableStringAdapter.toJson(writer, value.num)
        writer.name("name"); nullableStringAdapter.toJson(writer, value.name)
        writer.name("stream_id"); nullableStringAdapter.toJson(writer, value.stream_id)
        writer.name("stream_icon"); nullableStringAdapter.toJson(writer, value.stream_icon)
        writer.name("rating"); nullableStringAdapter.toJson(writer, value.rating)
        writer.name("category_id"); nullableStringAdapter.toJson(writer, value.category_id)
        writer.name("container_extension"); nullableStringAdapter.toJson(writer, value.container_extension)
        writer.name("added"); nullableStringAdapter.toJson(writer, value.added)
        writer.endObject()
    }
}
