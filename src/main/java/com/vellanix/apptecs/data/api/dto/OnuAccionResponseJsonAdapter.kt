/*
 * Reads and writes OnuAccionResponse as a JSON object through Moshi, using three shared adapters:
 * one Boolean, one nullable String and one nullable Int. In fromJson, ok must be present and
 * non-null, while accion, olt, pon, onu_id, msg and error default to null and accept a JSON null.
 * Unknown keys are skipped, and a repeated key keeps its last value because presence is checked
 * only after the object closes. toJson writes all seven names in the order declared.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OnuAccionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OnuAccionResponse>() {

    /**
     * selectName returns the position of a name in this list, from 0 for ok to 6 for error. These
     * numbers must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "accion", "olt", "pon", "onu_id", "msg", "error")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "ok")
    /**
     * This one nullable string adapter decodes and encodes accion, olt, msg and error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "accion")
    /**
     * The boxed type lets pon and onu_id share this adapter and hold null. A primitive int adapter
     * would throw on a JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "pon")

    override fun toString(): String = "GeneratedJsonAdapter(OnuAccionResponse)"

    override fun fromJson(reader: JsonReader): OnuAccionResponse {
        var ok: Boolean? = null
        var accion: String? = null
        var olt: String? = null
        var pon: Int? = null
        var onu_id: Int? = null
        var msg: String? = null
        var error: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = booleanAdapter.fromJson(reader)
                    if (ok == null) {
                        throw Util.unexpectedNull("ok", "ok", reader)
                    }
                }
                1 -> {
                    // The nullable fields are stored without any check, so a JSON null and a
                    // missing key give the same result.
                    accion = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    olt = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    pon = nullableIntAdapter.fromJson(reader)
                }
                4 -> {
                    onu_id = nullableIntAdapter.fromJson(reader)
                }
                5 -> {
                    msg = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    error = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key, even when the unknown value is an array or object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"pon":3,"onu_id":7} reads with pon 3 and onu_id 7, then throws here
        // because ok never appeared.
        if (ok == null) {
            throw Util.missingProperty("ok", "ok", reader)
        }
        var result = OnuAccionResponse(ok, accion, olt, pon, onu_id, msg, error)
        return result
    }

    /**
     * Writes the fields in the same order as options. A null response throws, so callers that may
     * pass null must wrap the adapter with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: OnuAccionResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("accion")
        nullableStringAdapter.toJson(writer, value_.accion)
        writer.name("olt")
        nullableStringAdapter.toJson(writer, value_.olt)
        writer.name("pon")
        nullableIntAdapter.toJson(writer, value_.pon)
        writer.name("onu_id")
        nullableIntAdapter.toJson(writer, value_.onu_id)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value_.msg)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
