package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi adapter for ResetReq. With no defaulted fields, no mask or reflective constructor is
 * needed.
 */
public class ResetReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ResetReq>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device_id", "key")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "device_id")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("ResetReq").append(')') }

  /**
   * Unknown names are skipped. A null value throws unexpectedNull, and an absent field throws
   * missingProperty after the object ends.
   */
  override fun fromJson(reader: JsonReader): ResetReq {
    var device_id: String? = null
    var key: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          device_id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("device_id",
              "device_id", reader)
        }
        1 -> {
          key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
        }
      }
    }
    reader.endObject()
    // Both checks run only after endObject, so the error reflects the whole object and not the
    // first gap.
    return ResetReq(
      device_id = device_id ?: throw Util.missingProperty("device_id", "device_id", reader),
      key = key ?: throw Util.missingProperty("key", "key", reader)
    )
  }

  /**
   * A null value is refused here. Callers that need nulls must wrap the adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ResetReq?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("device_id")
    stringAdapter.toJson(writer, value_.device_id)
    writer.name("key")
    stringAdapter.toJson(writer, value_.key)
    writer.endObject()
  }
}
