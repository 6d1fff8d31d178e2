/*
 * Converts VersionInfo to and from a JSON object keyed by the property names. fromJson finds each
 * key's index in the options table, decodes the value with a type-specific delegate adapter, keeps
 * it in a local until the object closes, and then builds the instance. version_code, version_name
 * and url are required, and the other six may be null or absent. toJson writes all nine keys in a
 * fixed order through the same delegates.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VersionInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VersionInfo>() {

    /**
     * Key order here fixes the indices that selectName returns, and the when branches in fromJson
     * depend on them; inserting or reordering a name shifts every branch after it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "version_code",
            "version_name",
            "channel",
            "url",
            "sha256",
            "size_bytes",
            "min_required",
            "release_notes",
            "released_at"
        )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "version_code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "version_name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "channel")

    /**
     * javaObjectType selects boxed Long, so this adapter accepts a JSON null and returns null
     * instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "size_bytes")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "min_required")

    /**
     * Capacity 33 is the exact length of the result: 21 characters for the prefix, 11 for
     * VersionInfo and 1 for the closing parenthesis.
     */
    override fun toString(): String =
        buildString(33) {
            append("GeneratedJsonAdapter(").append("VersionInfo").append(')')
        }

    override fun fromJson(reader: JsonReader): VersionInfo {
        reader.beginObject()

        // Locals start as null, so after the loop null means the key never appeared; if a key
        // repeats, the last value read wins.
        var version_code: Int? = null
        var version_name: String? = null
        var channel: String? = null
        var url: String? = null
        var sha256: String? = null
        var size_bytes: Long? = null
        var min_required: Int? = null
        var release_notes: String? = null
        var released_at: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key fails here at once with unexpectedNull; a missing
                // key is only caught after endObject, by missingProperty.
                0 -> version_code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version_code", "version_code", reader)

                1 -> version_name = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version_name", "version_name", reader)

                2 -> channel = nullableStringAdapter.fromJson(reader)

                3 -> url = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("url", "url", reader)

                4 -> sha256 = nullableStringAdapter.fromJson(reader)

                5 -> size_bytes = nullableLongAdapter.fromJson(reader)

                6 -> min_required = nullableIntAdapter.fromJson(reader)

                7 -> release_notes = nullableStringAdapter.fromJson(reader)

                8 -> released_at = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // selectName returned -1 for a key not in options, so the name and its whole
                    // value, nested content included, are skipped and unknown keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: {"version_code":5,"url":"u"} arrives here with version_name still null and
        // throws missingProperty, while the absent sha256 simply stays null.
        return VersionInfo(
            version_code
                ?: throw Util.missingProperty("version_code", "version_code", reader),
            version_name
                ?: throw Util.missingProperty("version_name", "version_name", reader),
            channel,
            url
                ?: throw Util.missingProperty("url", "url", reader),
            sha256,
            size_bytes,
            min_required,
            release_notes,
            released_at
        )
    }

    override fun toJson(writer: JsonWriter, value_: VersionInfo?) {
        if (value_ == null) {
            // A null top-level value is refused; callers that may pass null must wrap this adapter
            // with nullSafe(), which writes a JSON null instead.
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()

        writer.name("version_code")
        intAdapter.toJson(writer, value_.version_code)

        writer.name("version_name")
        stringAdapter.toJson(writer, value_.version_name)

        writer.name("channel")
        // Whether a null property appears as an explicit JSON null or is dropped depends on the
        // writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.channel)

        writer.name("url")
        stringAdapter.toJson(writer, value_.url)

        writer.name("sha256")
        nullableStringAdapter.toJson(writer, value_.sha256)

        writer.name("size_bytes")
        nullableLongAdapter.toJson(writer, value_.size_bytes)

        writer.name("min_required")
        nullableIntAdapter.toJson(writer, value_.min_required)

        writer.name("release_notes")
        nullableStringAdapter.toJson(writer, value_.release_notes)

        writer.name("released_at")
        nullableStringAdapter.toJson(writer, value_.released_at)

        writer.endObject()
    }
}
