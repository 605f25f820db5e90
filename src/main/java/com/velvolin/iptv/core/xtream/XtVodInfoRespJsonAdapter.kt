package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XtVodInfoRespJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtVodInfoResp>() {
  /**
   * Positions 0 and 1 correspond to the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("info", "movie_data")

  private val nullableXtVodMetaAdapter: JsonAdapter<XtVodMeta?> = moshi.adapter(XtVodMeta::class.java, emptySet(),
      "info")

  private val nullableXtMovieDataAdapter: JsonAdapter<XtMovieData?> =
      moshi.adapter(XtMovieData::class.java, emptySet(), "movie_data")

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("XtVodInfoResp").append(')') }

  /**
   * Absent keys leave their locals null, which equals the declared defaults, so the primary
   * constructor is always enough.
   */
  public override fun fromJson(reader: JsonReader): XtVodInfoResp {
    var info: XtVodMeta? = null
    var movie_data: XtMovieData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> info = nullableXtVodMetaAdapter.fromJson(reader)
        1 -> movie_data = nullableXtMovieDataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return XtVodInfoResp(
        info = info,
        movie_data = movie_data,
    )
  }

  public override fun toJson(writer: JsonWriter, value: XtVodInfoResp?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    // Both keys are always written, with null where the property is null.
    writer.beginObject()
    writer.name("info")
    nullableXtVodMetaAdapter.toJson(writer, value.info)
    writer.name("movie_data")
    nullableXtMovieDataAdapter.toJson(writer, value.movie_data)
    writer.endObject()
  }
}
