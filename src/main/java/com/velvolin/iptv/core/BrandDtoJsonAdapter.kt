package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes BrandDto; keys absent from the JSON take the constructor defaults.
 */
public class BrandDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BrandDto>() {
  /**
   * Name order fixes the selectName indices 0 to 4 used by the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "logo", "accent",
      "text", "footer")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")

  @Volatile
  private var constructorRef: Constructor<BrandDto>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("BrandDto").append(')') }

  override fun fromJson(reader: JsonReader): BrandDto {
    var name: String? = null
    var logo: String? = null
    var accent: String? = null
    var text: String? = null
    var footer: String? = null
    // Bit i cleared means parameter i was read from the JSON; all bits start set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws rather than falling back to the default.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          logo = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("logo", "logo",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          accent = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accent",
              "accent", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          text = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("text", "text",
              reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          footer = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("footer",
              "footer", reader)
          // Clears bit 4 (footer), value 0x10.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped with their values, so extra fields are tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has bits 0 to 4 cleared, meaning all five names were read and the plain
    // constructor suffices.
    if (mask0 == 0xffffffe0.toInt()) {
      // All parameters default value are missing, invoke the constructor directly.
      return BrandDto(
        name = name as String,
        logo = logo as String,
        accent = accent as String,
        text = text as String,
        footer = footer as String
      )
    }

    // Reflectively invoke the synthetic defaults constructor.
    val localConstructor: Constructor<BrandDto> = this.constructorRef ?:
        BrandDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Passing the mask lets the synthetic constructor fill in defaults for each still-set bit; the
    // trailing null is the marker argument.
    return localConstructor.newInstance(
      name,
      logo,
      accent,
      text,
      footer,
      mask0,
      null
    )
  }

  override fun toJson(writer: JsonWriter, value_: BrandDto?) {
    // This adapter rejects null; nullSafe() wraps it to write JSON null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("logo")
    stringAdapter.toJson(writer, value_.logo)
    writer.name("accent")
    stringAdapter.toJson(writer, value_.accent)
    writer.name("text")
    stringAdapter.toJson(writer, value_.text)
    writer.name("footer")
    stringAdapter.toJson(writer, value_.footer)
    writer.endObject()
  }
}
