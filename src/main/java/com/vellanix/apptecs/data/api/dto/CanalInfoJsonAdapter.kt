/*
 * Maps CanalInfo to and from a JSON object with a single optional canal key. fromJson leaves canal
 * null when the key is absent or null and skips any other keys, so an empty object {} gives
 * CanalInfo(null). toJson writes the canal name with whatever value the object holds.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Adaptador JSON para CanalInfo.
 */
class CanalInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CanalInfo>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("canal")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "canal")

    override fun toString(): String = "GeneratedJsonAdapter(CanalInfo)"

    override fun fromJson(reader: JsonReader): CanalInfo {
        var canal: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If canal appears twice, the last value wins.
            when (reader.selectName(options)) {
                0 -> canal = nullableStringAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        return CanalInfo(canal = canal)
    }

    override fun toJson(writer: JsonWriter, value: CanalInfo?) {
        // Only the CanalInfo itself must be non-null here; a null canal inside it is still
        // written.
        val v = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("canal")
        nullableStringAdapter.toJson(writer, v.canal)
        writer.endObject()
    }
}
