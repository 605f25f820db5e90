package com.velvolin.iptv.core.xtream

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/** Accepts JSON string/number/bool/null and returns a nullable String; any other value is skipped and read as null. */
internal class LenientStringAdapter {
    @FromJson
    fun fromJson(reader: JsonReader): String? = when (reader.peek()) {
        // Numbers come back as their literal text through nextString, so an id sent as 42 or "42"
        // reads the same.
        JsonReader.Token.STRING, JsonReader.Token.NUMBER -> reader.nextString()
        JsonReader.Token.BOOLEAN -> reader.nextBoolean().toString()
        JsonReader.Token.NULL -> reader.nextNull<Unit>().let { null }
        else -> {
            // Objects and arrays are consumed whole so the reader stays positioned on the next
            // name.
            reader.skipValue()
            null
        }
    }

    @ToJson
    fun toJson(writer: JsonWriter, value: String?) {
        writer.value(value)
    }
}
