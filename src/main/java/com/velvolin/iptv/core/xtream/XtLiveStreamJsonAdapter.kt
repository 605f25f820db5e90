package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [XtLiveStream].
 */
public class XtLiveStreamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtLiveStream>() {
  /**
   * Order must match the indices 0 to 7 in fromJson, and the bit each index clears must match the
   * constructor parameter position.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("num", "name", "stream_id",
      "stream_icon", "epg_channel_id", "category_id", "tv_archive", "tv_archive_duration")

  /**
   * The "num" label only names this adapter for error messages; the same adapter reads all eight
   * fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "num")

  /**
   * Lazily filled on the first partial object and reused afterwards; concurrent first calls may
   * each look it up harmlessly.
   */
  @Volatile
  private var constructorRef: Constructor<XtLiveStream>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("XtLiveStream").append(')') }

  override fun fromJson(reader: JsonReader): XtLiveStream {
    var num: String? = null
    var name: String? = null
    var stream_id: String? = null
    var stream_icon: String? = null
    var epg_channel_id: String? = null
    var category_id: String? = null
    var tv_archive: String? = null
    var tv_archive_duration: String? = null
    // Bit n stands for the nth constructor parameter, e.g. reading only num and name clears 0x1
    // and 0x2, leaving 0xfffffffc.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // @Json(name = "num") kotlin.String?
          num = nullableStringAdapter.fromJson(reader)
          // Duplicate keys overwrite the earlier value; clearing an already clear bit changes
          // nothing.
          mask = mask and (0x1.inv())
        }
        1 -> {
          // @Json(name = "name") kotlin.String?
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x2.inv())
        }
        2 -> {
          // @Json(name = "stream_id") kotlin.String?
          stream_id = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x4.inv())
        }
        3 -> {
          // @Json(name = "stream_icon") kotlin.String?
          stream_icon = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x8.inv())
        }
        4 -> {
          // @Json(name = "epg_channel_id") kotlin.String?
          epg_channel_id = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x10.inv())
        }
        5 -> {
          // @Json(name = "category_id") kotlin.String?
          category_id = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x20.inv())
        }
        6 -> {
          // @Json(name = "tv_archive") kotlin.String?
          tv_archive = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x40.inv())
        }
        7 -> {
          // @Json(name = "tv_archive_duration") kotlin.String?
          tv_archive_duration = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x80.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its whole value, including nested objects or arrays, are consumed so
          // reading resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffff00 means bits 0 to 7 are clear, so all eight keys were seen and no defaults are
    // needed.
    if (mask == 0xffffff00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return XtLiveStream(
          num = num,
          name = name,
          stream_id = stream_id,
          stream_icon = stream_icon,
          epg_channel_id = epg_channel_id,
          category_id = category_id,
          tv_archive = tv_archive,
          tv_archive_duration = tv_archive_duration
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<XtLiveStream> = this.constructorRef ?:
          XtLiveStream::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passes mask so parameters whose bit is still set get their declared default of null; the
      // final null is the marker argument.
      return localConstructor.newInstance(
          num,
          name,
          stream_id,
          stream_icon,
          epg_channel_id,
          category_id,
          tv_archive,
          tv_archive_duration,
          mask,
          null
      )
    }
  }

  /**
   * Nulls must be handled by wrapping with nullSafe; this adapter itself rejects a null value.
   */
  override fun toJson(writer: JsonWriter, value_: XtLiveStream?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("num")
    nullableStringAdapter.toJson(writer, value_.num)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.name("stream_id")
    nullableStringAdapter.toJson(writer, value_.stream_id)
    writer.name("stream_icon")
    nullableStringAdapter.toJson(writer, value_.stream_icon)
    writer.name("epg_channel_id")
    nullableStringAdapter.toJson(writer, value_.epg_channel_id)
    writer.name("category_id")
    nullableStringAdapter.toJson(writer, value_.category_id)
    writer.name("tv_archive")
    nullableStringAdapter.toJson(writer, value_.tv_archive)
    writer.name("tv_archive_duration")
    nullableStringAdapter.toJson(writer, value_.tv_archive_duration)
    writer.endObject()
  }
}
