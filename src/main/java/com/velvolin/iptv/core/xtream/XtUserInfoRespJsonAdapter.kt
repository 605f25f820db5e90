package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class XtUserInfoRespJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtUserInfoResp>() {
  private val options: JsonReader.Options = JsonReader.Options.of("user_info")

  /**
   * Delegates to the registered XtUserInfo adapter, so the default-mask handling there applies to
   * nested objects.
   */
  private val nullableXtUserInfoAdapter: JsonAdapter<XtUserInfo?> = moshi.adapter(XtUserInfo::class.java, emptySet(),
      "user_info")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("XtUserInfoResp").append(')') }

  public override fun fromJson(reader: JsonReader): XtUserInfoResp {
    var user_info: XtUserInfo? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null and an absent key both leave user_info null; the two cases cannot
        // be told apart afterwards.
        0 -> user_info = nullableXtUserInfoAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No mask is needed because the only property defaults to null, the same as an unset local.
    return XtUserInfoResp(
        user_info = user_info,
    )
  }

  public override fun toJson(writer: JsonWriter, value: XtUserInfoResp?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("user_info")
    nullableXtUserInfoAdapter.toJson(writer, value.user_info)
    writer.endObject()
  }
}
