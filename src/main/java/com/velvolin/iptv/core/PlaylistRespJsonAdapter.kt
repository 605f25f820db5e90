package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaylistRespJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaylistResp>() {
    /**
     * Names are matched by index, which must line up with the branch numbers below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("status",
        "expires_at",
        "playlist",
        "message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "status")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "expires_at")

    private val nullablePlaylistDtoAdapter: JsonAdapter<PlaylistDto?> =
        moshi.adapter(PlaylistDto::class.java, emptySet(), "playlist")

    @Volatile
    private var constructorRef: Constructor<PlaylistResp>? = null

    override fun toString(): String = "GeneratedJsonAdapter(PlaylistResp)"

    override fun fromJson(reader: JsonReader): PlaylistResp {
        var status: String? = null
        var expiresAt: String? = null
        var playlist: PlaylistDto? = null
        var message: String? = null
        // Bits 1 to 3 stand for expires_at, playlist and message and are cleared as each is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for status is rejected here, while an absent status fails after
                    // the object ends.
                    status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                }
                1 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // A nested object is parsed by the PlaylistDto adapter, so a playlist without
                    // type fails the whole response.
                    playlist = nullablePlaylistDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Equals -1 with bits 1 to 3 cleared, meaning every optional key appeared.
        if (mask0 == 0xfffffff1.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return PlaylistResp(
                status = status ?: throw Util.missingProperty("status", "status", reader),
                expires_at = expiresAt,
                playlist = playlist,
                message = message
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<PlaylistResp> = this.constructorRef ?:
                PlaylistResp::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    PlaylistDto::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing null fills the marker parameter that sets the defaults constructor
            // apart.
            return localConstructor.newInstance(
                status ?: throw Util.missingProperty("status", "status", reader),
                expiresAt,
                playlist,
                message,
                mask0,
                null
            )
        }
    }

    /**
     * Writing a null value needs nullSafe(); otherwise this throws.
     */
    override fun toJson(writer: JsonWriter, value_: PlaylistResp?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("expires_at")
        nullableStringAdapter.toJson(writer, value_.expires_at)
        writer.name("playlist")
        nullablePlaylistDtoAdapter.toJson(writer, value_.playlist)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
