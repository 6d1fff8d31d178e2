/*
 * Converts RadarEvidenciaDto to and from a JSON object with the keys label and url, using one
 * shared nullable String adapter for both values. fromJson records in a bit mask which keys
 * appeared, then uses that mask to choose between the plain constructor and the defaults
 * constructor. toJson writes both names every time.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RadarEvidenciaDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RadarEvidenciaDto>() {
    /**
     * The order matters: selectName returns 0 for label and 1 for url, which matches the branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("label", "url")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "label")

    /**
     * The defaults constructor is looked up by reflection once and cached for all threads; if two
     * threads race, the lookup only runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<RadarEvidenciaDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(RadarEvidenciaDto)"

    override fun fromJson(reader: JsonReader): RadarEvidenciaDto {
        var label: String? = null
        var url: String? = null
        // Each property read clears its bit; bits still set fall back to the constructor defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown name gives -1, and the name and its value are skipped, so extra fields
            // are ignored.
            when (reader.selectName(options)) {
                0 -> {
                  label = nullableStringAdapter.fromJson(reader)
                  mask = mask and 0x00000001.inv()
                }
                1 -> {
                  url = nullableStringAdapter.fromJson(reader)
                  mask = mask and 0x00000002.inv()
                }
                -1 -> {
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -4 means both bits were cleared, so both keys appeared and the plain constructor is
        // enough. If only label appeared, the mask is -2 and the defaults constructor supplies
        // url.
        if (mask != -4) {
            @Suppress("UNCHECKED_CAST")
            val constructor = constructorRef ?:
                RadarEvidenciaDto::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Set bits in the mask tell the constructor which arguments to replace with their
            // defaults; the trailing null fills the marker parameter.
            return constructor.newInstance(
                label,
                url,
                mask,
                null
            )
        } else {
            return RadarEvidenciaDto(
                label,
                url
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: RadarEvidenciaDto?) {
        // A null value is rejected here; output that can be null needs the adapter wrapped with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("label")
        nullableStringAdapter.toJson(writer, value_.label)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
