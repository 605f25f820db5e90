package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Maps PlaylistDto to a JSON object with the six keys listed in options; unknown keys are skipped.
 */
class PlaylistDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaylistDto>() {
    /**
     * The index of each name here is the branch number matched in fromJson, so order must stay in
     * step.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
        "name",
        "host",
        "username",
        "password",
        "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<PlaylistDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PlaylistDto)"

    override fun fromJson(reader: JsonReader): PlaylistDto {
        var type: String? = null
        var name: String? = null
        var host: String? = null
        var username: String? = null
        var password: String? = null
        var url: String? = null
        // Starts with all bits set; clearing bit n+1 marks that the defaulted parameter n+1 was
        // present in the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A field seen twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for type fails here; a missing type fails later as a
                    // missing property.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Bit 1 cleared means name was given, even if its value was null, so the
                    // default is not applied.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    host = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Equals -1 with bits 1 to 5 cleared, that is, all five defaulted fields were present.
        if (mask0 == 0xffffffc1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PlaylistDto(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                name = name,
                host = host,
                username = username,
                password = password,
                url = url
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PlaylistDto> = this.constructorRef ?:
                PlaylistDto::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the defaults constructor which arguments to replace with their
            // declared defaults.
            return localConstructor.newInstance(
                type ?: throw Util.missingProperty("type", "type", reader),
                name,
                host,
                username,
                password,
                url,
                mask0,
                null
            )
        }
    }

    /**
     * Every key is always written, with null values emitted as JSON null under the writer's
     * settings.
     */
    override fun toJson(writer: JsonWriter, value_: PlaylistDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("host")
        nullableStringAdapter.toJson(writer, value_.host)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value_.password)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
