/*
 * Converts a RecoverVerifyResponse to and from a JSON object with the keys ok, reset_token and
 * expires_in. fromJson reads keys in any order into nullable locals, skips unknown keys, and only
 * builds the object after the whole object has been read. toJson writes the three keys in a fixed
 * order. The per-type adapters come from the Moshi instance given to the constructor.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecoverVerifyResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RecoverVerifyResponse>() {

    /**
     * Indices 0, 1 and 2 of this list are the cases in fromJson, so reordering these names would
     * send values to the wrong field.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "reset_token", "expires_in")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "reset_token")
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "expires_in")

    override fun toString(): String = "GeneratedJsonAdapter(RecoverVerifyResponse)"

    override fun fromJson(reader: JsonReader): RecoverVerifyResponse {
        var _reader: JsonReader = reader
        var ok: Boolean? = null
        var resetToken: String? = null
        var expiresIn: Int? = null

        _reader.beginObject()
        while (_reader.hasNext()) {
            // selectName returns the index of a matching key in options, or -1 for any other key.
            when (_reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
                0 -> {
                    // A key present with JSON null throws here, which is a different error from a
                    // key that is absent, checked after the loop.
                    ok = booleanAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("ok", "ok", _reader)
                }
                1 -> {
                    resetToken = stringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("reset_token", "reset_token", _reader)
                }
                2 -> {
                    expiresIn = intAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("expires_in", "expires_in", _reader)
                }
            }
        }
        _reader.endObject()

        // Each field is required: for {"ok":true,"reset_token":"x"} the missing expires_in throws.
        // If a key repeats, the last value wins because the local is overwritten.
        return RecoverVerifyResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", _reader),
            reset_token = resetToken ?: throw Util.missingProperty("reset_token", "reset_token", _reader),
            expires_in = expiresIn ?: throw Util.missingProperty("expires_in", "expires_in", _reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RecoverVerifyResponse?) {
        // This adapter does not write null itself; a nullSafe wrapper is needed to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("reset_token")
        stringAdapter.toJson(writer, value_.reset_token)
        writer.name("expires_in")
        intAdapter.toJson(writer, value_.expires_in)
        writer.endObject()
    }
}
