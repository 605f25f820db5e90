package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for RegisterResp. All three fields have defaults, tracked by mask bits 0 to 2.
 */
public class RegisterRespJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "has_playlist",
      "key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "has_playlist")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "key")

  @Volatile
  private var constructorRef: Constructor<RegisterResp>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("RegisterResp").append(')') }

  override fun fromJson(reader: JsonReader): RegisterResp {
    var status: String? = null
    // false is only a placeholder. The bit for has_playlist decides whether the read value or the
    // constructor default is used.
    var has_playlist: Boolean? = false
    var key: String? = null
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // status is non-null, so an explicit null is rejected, and a missing status falls back
          // to the default instead.
          status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          has_playlist = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("has_playlist", "has_playlist", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          key = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0, 1 and 2 are all cleared, so every field was read. This is what
    // makes the !! below hold.
    if (mask == 0xfffffff8.toInt()) {
      // All parameters with reflection-compatible Kotlin names are supported directly
      return RegisterResp(
        status = status!!,
        has_playlist = has_playlist!!,
        key = key
      )
    } else {
      // If any field is absent, the synthetic constructor is used. For example, with only key
      // present the mask is 0xfffffffb and status and has_playlist take their defaults.
      val localConstructor: Constructor<RegisterResp> = this.constructorRef ?:
          RegisterResp::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // For absent fields the values passed here are ignored, because their mask bits are still
      // set.
      return localConstructor.newInstance(
          status,
          has_playlist,
          key,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: RegisterResp?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("has_playlist")
    booleanAdapter.toJson(writer, value_.has_playlist)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }
}
