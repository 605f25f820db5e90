package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class TuningDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TuningDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("buffer_ms", "live_offset_ms",
        "epg_offset_min", "stream_format", "decoder")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "buffer_ms")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "stream_format")

    @Volatile
    private var constructorRef: Constructor<TuningDto>? = null

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("TuningDto").append(')')
        }

    override fun fromJson(reader: JsonReader): TuningDto {
        var buffer_ms: Int? = null
        var live_offset_ms: Int? = null
        var epg_offset_min: Int? = null
        var stream_format: String? = null
        var decoder: String? = null
        // Each field starts with its bit set and clears it when its name is read. A bit left set
        // tells the defaults constructor to use that parameter's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the field's position in options, or -1 for a name not listed there.
            // The bit masks below must follow that same order.
            when (reader.selectName(options)) {
                0 -> {
                    buffer_ms = nullableIntAdapter.fromJson(reader)
                    // Bit 0 is cleared even for an explicit JSON null, so a present null counts as
                    // given.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    live_offset_ms = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    epg_offset_min = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    stream_format = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    decoder = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 means all five low bits are cleared: every field appeared, so no defaults are
        // needed.
        if (mask0 == 0xffffffe0.toInt()) {
            return TuningDto(
                buffer_ms = buffer_ms,
                live_offset_ms = live_offset_ms,
                epg_offset_min = epg_offset_min,
                stream_format = stream_format,
                decoder = decoder,
            )
        } else {
            // The synthetic constructor takes the five fields, the mask and a marker. Two threads
            // may both look it up, and either result is valid to cache.
            val localConstructor = this.constructorRef ?:
            TuningDto::class.java.getDeclaredConstructor(Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).
            also { this.constructorRef = it }
            // With only "buffer_ms" present, the mask is 0xfffffffe and the other four fields take
            // their declared defaults.
            return localConstructor.newInstance(
                buffer_ms,
                live_offset_ms,
                epg_offset_min,
                stream_format,
                decoder,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TuningDto?) {
        if (value_ == null) {
            // A null value is rejected here rather than written as JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five names are always written, with each null field passed to the writer as null.
        writer.beginObject()
        writer.name("buffer_ms")
        nullableIntAdapter.toJson(writer, value_.buffer_ms)
        writer.name("live_offset_ms")
        nullableIntAdapter.toJson(writer, value_.live_offset_ms)
        writer.name("epg_offset_min")
        nullableIntAdapter.toJson(writer, value_.epg_offset_min)
        writer.name("stream_format")
        nullableStringAdapter.toJson(writer, value_.stream_format)
        writer.name("decoder")
        nullableStringAdapter.toJson(writer, value_.decoder)
        writer.endObject()
    }
}
