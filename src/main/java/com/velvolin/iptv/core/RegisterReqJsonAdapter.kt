package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi adapter for RegisterReq. Bits 5, 6 and 7 of the mask track expires_at, host and room, so
 * constructor defaults apply only to fields absent from the JSON.
 */
public class RegisterReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RegisterReq>() {
  /**
   * The order of the names fixes the indices that selectName returns, so the when branches below
   * must follow it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "key", "model",
      "platform", "app", "expires_at", "host", "room")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "device_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "model")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "expires_at")

  @Volatile
  private var constructorRef: Constructor<RegisterReq>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("RegisterReq").append(')') }

  override fun fromJson(reader: JsonReader): RegisterReq {
    var device_id: String? = null
    var key: String? = null
    var model: String? = null
    var platform: String? = null
    var app: String? = null
    var expires_at: Long? = null
    var host: String? = null
    var room: String? = null
    // Every bit starts set. A field that is read clears its bit, and a set bit asks the synthetic
    // constructor to use that parameter's default.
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
          // An explicit JSON null for a non-null field fails here, while a missing field fails
          // later with missingProperty.
          device_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
              "device_id", reader)
        }
        1 -> {
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
        // model, platform and app clear no mask bit, so an absent one stays null and takes no
        // default.
        2 -> model = nullableStringAdapter.fromJson(reader)
        3 -> platform = nullableStringAdapter.fromJson(reader)
        4 -> app = nullableStringAdapter.fromJson(reader)
        5 -> {
          expires_at = nullableLongAdapter.fromJson(reader)
          // Clearing bit 5 (0x20) marks expires_at as supplied, even when the JSON value was null.
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          host = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          room = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
      }
    }
    reader.endObject()
    // 0xffffff1f is -1 with bits 5, 6 and 7 cleared, so all three defaulted fields were present.
    // For example, with only host seen the mask is 0xffffffbf, and this falls to the reflective
    // path.
    if (mask == 0xffffff1f.toInt()) {
      // All parameters with reflection-compatible Kotlin names are supported directly
      return RegisterReq(
        device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
        key = key ?: throw Util.missingProperty("key", "key", reader),
        model = model,
        platform = platform,
        app = app,
        expires_at = expires_at,
        host = host,
        room = room
      )
    } else {
      // The synthetic default constructor is looked up once and cached. The volatile field lets a
      // concurrent first call at worst repeat the lookup.
      val localConstructor: Constructor<RegisterReq> = this.constructorRef ?:
          RegisterReq::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Long::class.javaObjectType,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The mask is passed through so the defaults of expires_at and room (or host) fill the unset
      // slots, and the trailing null fills the marker parameter.
      return localConstructor.newInstance(
          device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
          key ?: throw Util.missingProperty("key", "key", reader),
          model,
          platform,
          app,
          expires_at,
          host,
          room,
          mask,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Every field is written, with nulls included, so a default that was never given still appears
   * in the output.
   */
  override fun toJson(writer: JsonWriter, value_: RegisterReq?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.device_id)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.name("model")
    nullableStringAdapter.toJson(writer, value_.model)
    writer.name("platform")
    nullableStringAdapter.toJson(writer, value_.platform)
    writer.name("app")
    nullableStringAdapter.toJson(writer, value_.app)
    writer.name("expires_at")
    nullableLongAdapter.toJson(writer, value_.expires_at)
    writer.name("host")
    nullableStringAdapter.toJson(writer, value_.host)
    writer.name("room")
    nullableStringAdapter.toJson(writer, value_.room)
    writer.endObject()
  }
}
