package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.velvolin.iptv.core.Catalog.Category
import com.velvolin.iptv.core.Catalog.Show
import com.velvolin.iptv.core.CatalogStore.SeriesSnapshot

/**
 * Moshi adapter for SeriesSnapshot; reading fails if savedAt, cats or shows is absent or null, and
 * unknown keys are skipped.
 */
class CatalogStore_SeriesSnapshotJsonAdapter(moshi: Moshi) : JsonAdapter<SeriesSnapshot>() {
    /**
     * Indexes 0, 1 and 2 from selectName map to these names in this order, so the when branches
     * below must follow it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("savedAt", "cats", "shows")

    /**
     * Uses the primitive long type, so a JSON null for savedAt comes back as null and is rejected
     * below.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "savedAt")

    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(),
            "cats")

    private val listOfShowAdapter: JsonAdapter<List<Show>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Show::class.java), emptySet(),
            "shows")

    /**
     * 49 is the exact length of the string built here, so the builder never grows.
     */
    override fun toString(): String = buildString(49) {
        append("GeneratedJsonAdapter(").append("CatalogStore.SeriesSnapshot").append(')')
    }

    override fun fromJson(reader: JsonReader): SeriesSnapshot {
        var savedAt: Long? = null
        var cats: List<Category>? = null
        var shows: List<Show>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that appears twice keeps its last value.
                0 -> savedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("savedAt",
                        "savedAt", reader)
                1 -> cats = listOfCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cats",
                        "cats", reader)
                2 -> shows = listOfShowAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shows",
                        "shows", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped, or the reader would be left in
                    // the middle of a pair.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are reported only after the whole object has been read.
        return SeriesSnapshot(
            savedAt = savedAt ?: throw Util.missingProperty("savedAt", "savedAt", reader),
            cats = cats ?: throw Util.missingProperty("cats", "cats", reader),
            shows = shows ?: throw Util.missingProperty("shows", "shows", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SeriesSnapshot?) {
        if (value_ == null) {
            // Null is never written as a JSON null; callers that need that must wrap the adapter
            // with nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("savedAt")
        longAdapter.toJson(writer, value_.savedAt)
        writer.name("cats")
        listOfCategoryAdapter.toJson(writer, value_.cats)
        writer.name("shows")
        listOfShowAdapter.toJson(writer, value_.shows)
        writer.endObject()
    }
}
