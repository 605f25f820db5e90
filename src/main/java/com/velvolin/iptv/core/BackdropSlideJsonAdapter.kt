package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes BackdropSlide, falling back to the constructor defaults for keys absent from
 * the JSON.
 */
public class BackdropSlideJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BackdropSlide>() {
  /**
   * Order fixes the selectName index: url=0, kind=1, duration=2; it must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "kind", "duration")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "url")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "duration")

  @Volatile
  private var constructorRef: Constructor<BackdropSlide>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BackdropSlide").append(')') }

  override fun fromJson(reader: JsonReader): BackdropSlide {
    var url: String? = null
    var kind: String? = null
    var duration: Int? = 0
    // Bit i cleared means parameter i was read; starts all-ones so every default applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
              reader)
          // Clears bit 0 (url); an explicit JSON null throws instead of using the default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          kind = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kind", "kind",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
              "duration", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means the low three bits are all cleared, so every field came from the JSON and
    // no default is needed.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters default value are missing, invoke the constructor directly.
      return BackdropSlide(
        url = url as String,
        kind = kind as String,
        duration = duration!!
      )
    }

    // Reflectively invoke the synthetic defaults constructor.
    val localConstructor: Constructor<BackdropSlide> = this.constructorRef ?:
        BackdropSlide::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask tells the defaults constructor which arguments to replace with their declared
    // defaults.
    return localConstructor.newInstance(
      url,
      kind,
      duration,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: BackdropSlide?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("kind")
    stringAdapter.toJson(writer, value_.kind)
    writer.name("duration")
    intAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
