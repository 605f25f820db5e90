package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

class LocalPlaylistJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LocalPlaylist>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "name",
        "type",
        "host",
        "username",
        "password",
        "url",
        "expiresAt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "host")

    @Volatile
    private var constructorRef: Constructor<LocalPlaylist>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LocalPlaylist").append(')')
    }

    override fun fromJson(reader: JsonReader): LocalPlaylist {
        var id: String? = null
        var name: String? = null
        var type: String? = null
        var host: String? = null
        var username: String? = null
        var password: String? = null
        var url: String? = null
        var expiresAt: String? = null
        // Each bit starts set. Bits 3 to 7 stand for host, username, password, url and expiresAt,
        // and a bit is cleared once its key is read, even with a null value.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Required fields reject an explicit JSON null here. A missing key is caught
                    // after the loop.
                    id = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("id", "id", reader)
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("name", "name", reader)
                }
                2 -> {
                    type = stringAdapter.fromJson(reader) ?:
                            throw unexpectedNull("type", "type", reader)
                }
                3 -> {
                    host = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                4 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffef.toInt()
                }
                5 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffdf.toInt()
                }
                6 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffffbf.toInt()
                }
                7 -> {
                    expiresAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xffffff7f.toInt()
                }
                -1 -> {
                    // Unknown keys are skipped, so extra fields in stored JSON do not fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff07 means bits 3 to 7 are all cleared: every optional key was present, so the
        // primary constructor can be called directly.
        if (mask == 0xffffff07.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return LocalPlaylist(
                id = id ?: throw missingProperty("id", "id", reader),
                name = name ?: throw missingProperty("name", "name", reader),
                type = type ?: throw missingProperty("type", "type", reader),
                host = host,
                username = username,
                password = password,
                url = url,
                expiresAt = expiresAt
            )
        }
        // Otherwise the Kotlin default-arguments constructor is used. The mask tells it which
        // parameters take their declared defaults. It is looked up once and cached in a volatile
        // field.
        val localConstructor = this.constructorRef ?: LocalPlaylist::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
        // The trailing null fills the DefaultConstructorMarker slot that this constructor
        // requires.
        return localConstructor.newInstance(
            id ?: throw missingProperty("id", "id", reader),
            name ?: throw missingProperty("name", "name", reader),
            type ?: throw missingProperty("type", "type", reader),
            host,
            username,
            password,
            url,
            expiresAt,
            mask,
            /* DefaultConstructorMarker */ null
        )
    }

    override fun toJson(writer: JsonWriter, value: LocalPlaylist?) {
        // The adapter is not null-safe by itself.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        // Optional fields are always written, as JSON null when absent, so a round trip uses the
        // primary-constructor path.
        writer.name("host")
        nullableStringAdapter.toJson(writer, value.host)
        writer.name("username")
        nullableStringAdapter.toJson(writer, value.username)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value.url)
        writer.name("expiresAt")
        nullableStringAdapter.toJson(writer, value.expiresAt)
        writer.endObject()
    }
}
