package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class XtCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<XtCategory>() {
  /**
   * Option indexes follow this order and pick the bit cleared in mask0; reordering names changes
   * which field a bit marks.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category_id", "category_name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "category_id")

  @Volatile
  private var constructorRef: Constructor<XtCategory>? = null

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("XtCategory").append(')') }

  override fun fromJson(reader: JsonReader): XtCategory {
    var category_id: String? = null
    var category_name: String? = null
    // Starts all ones; each key seen clears its bit, so a set bit means the constructor default
    // applies.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          category_id = nullableStringAdapter.fromJson(reader)
          // Bit 0 marks category_id as read.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          category_name = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both low bits clear means both keys were present, e.g. -1 & ~1 & ~2 = 0xfffffffc.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return XtCategory(
          category_id = category_id,
          category_name = category_name
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<XtCategory> = this.constructorRef ?:
          XtCategory::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Cached so the reflective lookup runs once; a racing thread may look it up again, which
          // gives the same constructor.
          this.constructorRef = it }
      return localConstructor.newInstance(
          category_id,
          category_name,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: XtCategory?) {
    if (value_ == null) {
      // This adapter never writes a bare null; a nullable XtCategory needs the adapter wrapped
      // first.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category_id")
    // A null field is written through the String adapter rather than dropped, so both keys always
    // appear.
    nullableStringAdapter.toJson(writer, value_.category_id)
    writer.name("category_name")
    nullableStringAdapter.toJson(writer, value_.category_name)
    writer.endObject()
  }
}
