package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Same present-field tracking as the series adapter, with a single property at bit 0.
 */
class XtShortEpgJsonAdapter(moshi: Moshi) : JsonAdapter<XtShortEpg>() {
    /**
     * Index 0 of these options corresponds to the epg_listings branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("epg_listings")

    private val nullableListOfXtEpgItemAdapter: JsonAdapter<List<XtEpgItem>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, XtEpgItem::class.java),
            emptySet(), "epg_listings")

    @Volatile
    private var constructorRef: Constructor<XtShortEpg>? = null

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("XtShortEpg").append(')') }

    override fun fromJson(reader: JsonReader): XtShortEpg {
        var epg_listings: List<XtEpgItem>? = null
        // All bits start set; clearing bit 0 records that epg_listings appeared, even with a null
        // value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    epg_listings = nullableListOfXtEpgItemAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well keeps the reader aligned for the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Equal to -1 with only bit 0 cleared, meaning the field was present.
        if (mask0 == 0xfffffffe.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return XtShortEpg(
                epg_listings = epg_listings
            )
        }
        // Used only when epg_listings was absent, so the constructor applies its null default.
        val localConstructor: Constructor<XtShortEpg> = this.constructorRef ?:
                XtShortEpg::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(
            epg_listings,
            mask0,
            null
        )
    }

    /**
     * Writes epg_listings even when null; a null XtShortEpg must go through nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: XtShortEpg?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("epg_listings")
        nullableListOfXtEpgItemAdapter.toJson(writer, value_.epg_listings)
        writer.endObject()
    }
}
