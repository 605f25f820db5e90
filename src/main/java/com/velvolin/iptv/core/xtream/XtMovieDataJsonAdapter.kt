package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [XtMovieData].
 */
public class XtMovieDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtMovieData>() {
  /**
   * Index 0 is name and 1 is container_extension, matching the when branches and mask bits 0x1 and
   * 0x2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "container_extension")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  /**
   * Set on the first object missing a key, then reused to skip further reflective lookups.
   */
  @Volatile
  private var constructorRef: Constructor<XtMovieData>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("XtMovieData").append(')') }

  override fun fromJson(reader: JsonReader): XtMovieData {
    var name: String? = null
    var container_extension: String? = null
    // All bits set means no field seen yet; only the low two bits are ever cleared.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // @Json(name = "name") kotlin.String?
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x1.inv())
        }
        1 -> {
          // @Json(name = "container_extension") kotlin.String?
          container_extension = nullableStringAdapter.fromJson(reader)
          // Once both bits are cleared the mask equals 0xfffffffc, which takes the direct
          // constructor path.
          mask = mask and (0x2.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If either key is absent, e.g. only name given, mask is 0xfffffffe and the defaults
    // constructor fills container_extension with null.
    if (mask == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return XtMovieData(
          name = name,
          container_extension = container_extension
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<XtMovieData> = this.constructorRef ?:
          XtMovieData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // The lookup signature is two Strings, an int mask and the marker type, matching the
          // synthetic constructor Kotlin emits for defaults.
          this.constructorRef = it }
      // Argument order must match the getDeclaredConstructor parameter list exactly, or
      // newInstance fails.
      return localConstructor.newInstance(
          name,
          container_extension,
          mask,
          null
      )
    }
  }

  /**
   * Writes both keys every time, with null values written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: XtMovieData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("container_extension")
    nullableStringAdapter.toJson(writer, value_.container_extension)
    writer.endObject()
  }
}
