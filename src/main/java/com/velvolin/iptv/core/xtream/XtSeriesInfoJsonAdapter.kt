package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GeneratedJsonAdapter for [XtSeriesInfo].
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "MemberVisibilityCanBePrivate")
class XtSeriesInfoJsonAdapter(moshi: Moshi) : JsonAdapter<XtSeriesInfo>() {

    /**
     * The index of each name here is the selectName result matched in fromJson; reordering the
     * names means renumbering the branches and mask bits.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "episodes",
        "info"
    )

    private val nullableMapOfStringListOfXtEpisodeAdapter: JsonAdapter<Map<String, List<XtEpisode>>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java, String::class.java,
                Types.newParameterizedType(List::class.java, XtEpisode::class.java)
            ),
            emptySet(),
            "episodes"
        )

    private val nullableXtSeriesMetaAdapter: JsonAdapter<XtSeriesMeta?> =
        moshi.adapter(XtSeriesMeta::class.java, emptySet(), "info")

    /**
     * Volatile so another thread sees a fully published constructor; if two threads race, each
     * just looks it up again and the result is the same.
     */
    @Volatile
    private var constructorRef: Constructor<XtSeriesInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(XtSeriesInfo)"

    override fun fromJson(reader: JsonReader): XtSeriesInfo? {
        reader.beginObject()

        var episodes: Map<String, List<XtEpisode>>? = null
        var info: XtSeriesMeta? = null

        // Starts with all bits set; each key that is read clears its own bit, even when its JSON
        // value is null.
        var mask: Int = -1

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    episodes = nullableMapOfStringListOfXtEpisodeAdapter.fromJson(reader)
                    mask = mask and 0b1.inv()
                }
                1 -> {
                    info = nullableXtSeriesMetaAdapter.fromJson(reader)
                    mask = mask and 0b10.inv()
                }
            }
        }

        reader.endObject()

        // -4 is -1 with bits 0 and 1 cleared, meaning both keys were present and no default is
        // needed.
        if (mask == -4) {
            return XtSeriesInfo(
                episodes = episodes,
                info = info
            )
        }

        // At least one key was absent, so the constructor that takes a default mask fills those
        // parameters from their declared defaults.
        val localConstructor: Constructor<XtSeriesInfo>? = this.constructorRef
        val resolvedConstructor = localConstructor ?: XtSeriesInfo::class.java.getDeclaredConstructor(
            Map::class.java,
            XtSeriesMeta::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // The last argument is a marker parameter that only tells this constructor apart from the
        // others; passing null is enough.
        return resolvedConstructor.newInstance(
            episodes,
            info,
            mask,
            null
        )
    }

    /**
     * A null value is rejected rather than written; wrapping the adapter with nullSafe handles
     * null instead.
     */
    override fun toJson(writer: JsonWriter, value: XtSeriesInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Both keys are always written; whether a null value appears in the output depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("episodes")
        this.nullableMapOfStringListOfXtEpisodeAdapter.toJson(writer, value.episodes)
        writer.name("info")
        this.nullableXtSeriesMetaAdapter.toJson(writer, value.info)
        writer.endObject()
    }
}
