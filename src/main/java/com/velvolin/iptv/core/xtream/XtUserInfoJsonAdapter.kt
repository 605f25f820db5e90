package com.velvolin.iptv.core.xtream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

class XtUserInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<XtUserInfo>() {
  /**
   * Index order here must match the when branches below; selectName returns the position of the
   * matched name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("exp_date", "status", "auth",
      "max_connections", "active_cons")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "exp_date")

  /**
   * Boxed Int type so a JSON null maps to a Kotlin null rather than failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "auth")

  @Volatile
  private var constructorRef: Constructor<XtUserInfo>? = null

  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("XtUserInfo").append(')') }

  public override fun fromJson(reader: JsonReader): XtUserInfo {
    var exp_date: String? = null
    var status: String? = null
    var auth: Int? = null
    var max_connections: String? = null
    var active_cons: String? = null
    // Each bit still set marks a property absent from the JSON, which keeps its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          exp_date = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          auth = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          max_connections = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          active_cons = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Five property bits cleared leaves -32 (all ones with the low five bits zero), meaning every
    // name appeared and the primary constructor can be used directly.
    if (mask0 == -32) {
      return XtUserInfo(
          exp_date = exp_date,
          status = status,
          auth = auth,
          max_connections = max_connections,
          active_cons = active_cons,
      )
    }
    // Some properties were missing: use the defaults constructor so they get their default values.
    val localConstructor: Constructor<XtUserInfo> = this.constructorRef
        ?: XtUserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            Int::class.javaObjectType, String::class.java, String::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask tells the synthetic constructor which arguments to replace with defaults; the
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(
        exp_date,
        status,
        auth,
        max_connections,
        active_cons,
        mask0,
        null,
    )
  }

  public override fun toJson(writer: JsonWriter, value: XtUserInfo?) {
    if (value == null) {
      // A null value is rejected here; nullSafe() is the way to allow writing null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("exp_date")
    // Null properties are written as explicit JSON nulls, since toJson is called for every name.
    nullableStringAdapter.toJson(writer, value.exp_date)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value.status)
    writer.name("auth")
    nullableIntAdapter.toJson(writer, value.auth)
    writer.name("max_connections")
    nullableStringAdapter.toJson(writer, value.max_connections)
    writer.name("active_cons")
    nullableStringAdapter.toJson(writer, value.active_cons)
    writer.endObject()
  }
}
