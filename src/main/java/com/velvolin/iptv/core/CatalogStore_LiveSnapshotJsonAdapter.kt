package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.velvolin.iptv.core.Catalog.Category
import com.velvolin.iptv.core.Catalog.Channel
import com.velvolin.iptv.core.CatalogStore.LiveSnapshot

/**
 * Moshi adapter for LiveSnapshot; reading fails if savedAt, cats or chans is absent or null, and
 * unknown keys are skipped.
 */
class CatalogStore_LiveSnapshotJsonAdapter(moshi: Moshi) : JsonAdapter<LiveSnapshot>() {
    /**
     * Indexes 0, 1 and 2 from selectName map to these names in this order, so the when branches
     * below must follow it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("savedAt", "cats", "chans")

    /**
     * Uses the primitive long type, so a JSON null for savedAt comes back as null and is rejected
     * below.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "savedAt")

    private val listOfCategoryAdapter: JsonAdapter<List<Category>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java), emptySet(),
            "cats")

    private val listOfChannelAdapter: JsonAdapter<List<Channel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Channel::class.java), emptySet(),
            "chans")

    /**
     * 47 is the exact length of the string built here, so the builder never grows.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("CatalogStore.LiveSnapshot").append(')')
    }

    override fun fromJson(reader: JsonReader): LiveSnapshot {
        var savedAt: Long? = null
        var cats: List<Category>? = null
        var chans: List<Channel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that appears twice keeps its last value.
                0 -> savedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("savedAt",
                        "savedAt", reader)
                1 -> cats = listOfCategoryAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cats",
                        "cats", reader)
                2 -> chans = listOfChannelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chans",
                        "chans", reader)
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
        return LiveSnapshot(
            savedAt = savedAt ?: throw Util.missingProperty("savedAt", "savedAt", reader),
            cats = cats ?: throw Util.missingProperty("cats", "cats", reader),
            chans = chans ?: throw Util.missingProperty("chans", "chans", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LiveSnapshot?) {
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
        writer.name("chans")
        listOfChannelAdapter.toJson(writer, value_.chans)
        writer.endObject()
    }
}
