package com.velvolin.iptv.core

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ConfigRespJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfigResp>() {
    /**
     * Option indices 0..8 must match the when branches and the mask bits in fromJson; reordering
     * one without the others misassigns fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("footer", "notification", "app", "brand",
        "support", "backdrop", "parental_reset", "tuning", "theme")

    /**
     * Shared by footer and parental_reset, since both are String?.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "footer")

    private val nullableNotifDtoAdapter: JsonAdapter<NotifDto?> =
        moshi.adapter(NotifDto::class.java, emptySet(), "notification")

    private val nullableAppDtoAdapter: JsonAdapter<AppDto?> =
        moshi.adapter(AppDto::class.java, emptySet(), "app")

    private val nullableBrandDtoAdapter: JsonAdapter<BrandDto?> =
        moshi.adapter(BrandDto::class.java, emptySet(), "brand")

    private val nullableSupportDtoAdapter: JsonAdapter<SupportDto?> =
        moshi.adapter(SupportDto::class.java, emptySet(), "support")

    private val nullableBackdropDtoAdapter: JsonAdapter<BackdropDto?> =
        moshi.adapter(BackdropDto::class.java, emptySet(), "backdrop")

    private val nullableTuningDtoAdapter: JsonAdapter<TuningDto?> =
        moshi.adapter(TuningDto::class.java, emptySet(), "tuning")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "theme")

    /**
     * Cached after the first reflective lookup; a race only repeats the lookup, which yields the
     * same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ConfigResp>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("ConfigResp").append(')')
    }

    override fun fromJson(reader: JsonReader): ConfigResp {
        var footer: String? = null
        var notification: NotifDto? = null
        var app: AppDto? = null
        var brand: BrandDto? = null
        var support: SupportDto? = null
        var backdrop: BackdropDto? = null
        var parental_reset: String? = null
        var tuning: TuningDto? = null
        var theme: Int? = null
        // Starts with all bits set; each field read clears its bit. A bit still set marks a field
        // absent from the JSON, whose default the synthetic constructor then applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped, so extra server fields are ignored.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null clears the bit too, so the field is null rather than
                    // defaulted; here both give null.
                    footer = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }
                1 -> {
                    notification = nullableNotifDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }
                2 -> {
                    app = nullableAppDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    brand = nullableBrandDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    support = nullableSupportDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    backdrop = nullableBackdropDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    parental_reset = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    tuning = nullableTuningDtoAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    theme = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                -1 -> {
                        reader.skipName()
                        reader.skipValue()
                }
            }
        }
        // After endObject, -512 (0xFFFFFE00) means bits 0..8 were all cleared, i.e. all nine keys
        // were seen.
        reader.endObject()
        // All nine fields were present: no defaults needed.
        if (mask0 == -512) {
            return ConfigResp(
                footer = footer,
                notification = notification,
                app = app,
                brand = brand,
                support = support,
                backdrop = backdrop,
                parental_reset = parental_reset,
                tuning = tuning,
                theme = theme
            )
        } else {
            // Kotlin's defaults constructor: the nine fields, an int bitmask of which to default,
            // then the marker. Its parameter list must track the data class fields exactly.
            val localConstructor = constructorRef ?:
                ConfigResp::class.java.getDeclaredConstructor(String::class.java,
                    NotifDto::class.java, AppDto::class.java, BrandDto::class.java,
                    SupportDto::class.java, BackdropDto::class.java, String::class.java,
                    TuningDto::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        constructorRef = it
                    }
            // The trailing null fills the DefaultConstructorMarker slot; mask0 tells the
            // constructor which arguments to replace with defaults.
            return localConstructor.newInstance(
                footer,
                notification,
                app,
                brand,
                support,
                backdrop,
                parental_reset,
                tuning,
                theme,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ConfigResp?) {
        if (value_ == null) {
            // Top-level nulls are rejected; nested nulls are still written through the nullable
            // field adapters.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All nine keys are always written, with null values included as JSON null, so the output
        // reads back through the all-present branch.
        writer.beginObject()
        writer.name("footer")
        nullableStringAdapter.toJson(writer, value_.footer)
        writer.name("notification")
        nullableNotifDtoAdapter.toJson(writer, value_.notification)
        writer.name("app")
        nullableAppDtoAdapter.toJson(writer, value_.app)
        writer.name("brand")
        nullableBrandDtoAdapter.toJson(writer, value_.brand)
        writer.name("support")
        nullableSupportDtoAdapter.toJson(writer, value_.support)
        writer.name("backdrop")
        nullableBackdropDtoAdapter.toJson(writer, value_.backdrop)
        writer.name("parental_reset")
        nullableStringAdapter.toJson(writer, value_.parental_reset)
        writer.name("tuning")
        nullableTuningDtoAdapter.toJson(writer, value_.tuning)
        writer.name("theme")
        nullableIntAdapter.toJson(writer, value_.theme)
        writer.endObject()
    }
}
