package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class XtEpgItemJsonAdapter(moshi: Moshi) : JsonAdapter<XtEpgItem>() {
  /**
   * Seven names map to indexes 0 through 6, each clearing the matching bit of mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "description", "start", "end",
      "start_timestamp", "stop_timestamp", "has_archive")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<XtEpgItem>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("XtEpgItem").append(')') }

  override fun fromJson(reader: JsonReader): XtEpgItem {
    var title: String? = null
    var description: String? = null
    var start: String? = null
    var end: String? = null
    var start_timestamp: String? = null
    var stop_timestamp: String? = null
    var has_archive: String? = null
    // All bits set at start; a bit still set after the loop marks a field left to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // The when has no else branch; selectName only returns an option index or -1 here.
      when (reader.selectName(options)) {
        0 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          start = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          end = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          start_timestamp = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          stop_timestamp = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          has_archive = nullableStringAdapter.fromJson(reader)
          // Bit 6 is the last field, so the mask with all seven read is 0xffffff80.
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equality needs all seven keys present; one missing key leaves its bit set and takes the
    // reflective path.
    if (mask0 == 0xffffff80.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return XtEpgItem(
          title = title,
          description = description,
          start = start,
          end = end,
          start_timestamp = start_timestamp,
          stop_timestamp = stop_timestamp,
          has_archive = has_archive
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<XtEpgItem> = this.constructorRef ?:
          XtEpgItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stored through a volatile field so other threads see the cached constructor.
          this.constructorRef = it }
      return localConstructor.newInstance(
          title,
          description,
          start,
          end,
          start_timestamp,
          stop_timestamp,
          has_archive,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: XtEpgItem?) {
    if (value_ == null) {
      // Callers that may hold a null item must use nullSafe() on this adapter.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in declaration order and nulls are emitted as JSON null.
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("start")
    nullableStringAdapter.toJson(writer, value_.start)
    writer.name("end")
    nullableStringAdapter.toJson(writer, value_.end)
    writer.name("start_timestamp")
    nullableStringAdapter.toJson(writer, value_.start_timestamp)
    writer.name("stop_timestamp")
    nullableStringAdapter.toJson(writer, value_.stop_timestamp)
    writer.name("has_archive")
    nullableStringAdapter.toJson(writer, value_.has_archive)
    writer.endObject()
  }
}
