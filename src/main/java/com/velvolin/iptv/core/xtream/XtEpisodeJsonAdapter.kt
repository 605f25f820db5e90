package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [XtEpisode].
 */
public class XtEpisodeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtEpisode>() {
  /**
   * Names are listed in the order of the when branches below, since selectName returns the index
   * of the matched name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "episode_num", "season",
      "title", "container_extension")

  /**
   * One String adapter serves all five fields because each is a nullable String, so JSON null
   * becomes a null property.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Caches the reflective constructor; a race only repeats the lookup, and volatile makes the
   * stored reference visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<XtEpisode>? = null

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("XtEpisode").append(')') }

  override fun fromJson(reader: JsonReader): XtEpisode {
    var id: String? = null
    var episode_num: String? = null
    var season: String? = null
    var title: String? = null
    var container_extension: String? = null
    // Starts with all bits set; each field read clears its bit, so a set bit tells the defaults
    // constructor to use that parameter's default.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // @Json(name = "id") kotlin.String?
          id = nullableStringAdapter.fromJson(reader)
          // A key present with a JSON null still clears the bit, so null is kept rather than
          // replaced by the default.
          mask = mask and (0x1.inv())
        }
        1 -> {
          // @Json(name = "episode_num") kotlin.String?
          episode_num = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x2.inv())
        }
        2 -> {
          // @Json(name = "season") kotlin.String?
          season = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x4.inv())
        }
        3 -> {
          // @Json(name = "title") kotlin.String?
          title = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x8.inv())
        }
        4 -> {
          // @Json(name = "container_extension") kotlin.String?
          container_extension = nullableStringAdapter.fromJson(reader)
          mask = mask and (0x10.inv())
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped, not rejected, so extra server fields do not fail parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has the low five bits clear, meaning every field appeared; all fields default to
    // null, so either path yields the same values.
    if (mask == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      @Suppress("UNCHECKED_CAST")
      return XtEpisode(
          id = id,
          episode_num = episode_num,
          season = season,
          title = title,
          container_extension = container_extension
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<XtEpisode> = this.constructorRef ?:
          XtEpisode::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter that sets the synthetic constructor apart
      // from the public one.
      return localConstructor.newInstance(
          id,
          episode_num,
          season,
          title,
          container_extension,
          mask,
          null
      )
    }
  }

  /**
   * Every field is written, including nulls, so omitted and null inputs both come back as explicit
   * keys here.
   */
  override fun toJson(writer: JsonWriter, value_: XtEpisode?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("episode_num")
    nullableStringAdapter.toJson(writer, value_.episode_num)
    writer.name("season")
    nullableStringAdapter.toJson(writer, value_.season)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("container_extension")
    nullableStringAdapter.toJson(writer, value_.container_extension)
    writer.endObject()
  }
}
