/*
 * Reads and writes AntenaCredDto as a JSON object with Moshi, choosing between two constructors
 * depending on which defaulted keys appeared. fromJson fills nullable locals through the options
 * table and uses a bit mask to record whether creds_ubnt and plantillas_ubnt were present. When
 * both were present, it calls the normal constructor. Otherwise it looks up Kotlin's synthetic
 * defaults constructor by reflection, caches it in constructorRef and passes the mask, so the
 * absent fields take their declared defaults. toJson writes all six keys in a fixed order and
 * reuses one list adapter for both credential lists.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class AntenaCredDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AntenaCredDto>() {

    @Volatile
    private var constructorRef: Constructor<AntenaCredDto>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "ok", "creds", "psk", "vigencia_dias", "creds_ubnt", "plantillas_ubnt"
    )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")

    private val nullableListOfAntenaCredItemDtoAdapter: JsonAdapter<List<AntenaCredItemDto>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, AntenaCredItemDto::class.java),
            emptySet(),
            "creds"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "psk")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "vigencia_dias")

    private val nullableMapOfStringStringAdapter: JsonAdapter<Map<String, String>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                String::class.java
            ),
            emptySet(),
            "plantillas_ubnt"
        )

    /**
     * The capacity 35 is the exact length: 21 characters for the prefix, 13 for the class name and
     * 1 for the parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("AntenaCredDto").append(')')
    }

    override fun fromJson(reader: JsonReader): AntenaCredDto {
        var ok: Boolean? = null
        var creds: List<AntenaCredItemDto>? = null
        var psk: String? = null
        var vigenciaDias: Int? = null
        var credsUbnt: List<AntenaCredItemDto>? = null
        var plantillasUbnt: Map<String, String>? = null
        // Starts with every bit set. Bits 4 and 5 stand for the defaulted parameters at positions
        // 4 and 5, and each is cleared when its key is read, even if the value is JSON null.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> ok = nullableBooleanAdapter.fromJson(reader)
                1 -> creds = nullableListOfAntenaCredItemDtoAdapter.fromJson(reader)
                2 -> psk = nullableStringAdapter.fromJson(reader)
                3 -> vigenciaDias = nullableIntAdapter.fromJson(reader)
                4 -> {
                    credsUbnt = nullableListOfAntenaCredItemDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    plantillasUbnt = nullableMapOfStringStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffcf is -1 with bits 4 and 5 cleared, so this branch runs only when both optional
        // keys were present. For example, a body with creds_ubnt but no plantillas_ubnt leaves
        // mask0 at 0xffffffef, with bit 5 still set, and takes the reflective path.
        if (mask0 == 0xffffffcf.toInt()) {
            return AntenaCredDto(
                ok = ok,
                creds = creds,
                psk = psk,
                vigencia_dias = vigenciaDias,
                creds_ubnt = credsUbnt,
                plantillas_ubnt = plantillasUbnt
            )
        } else {
            // Faltan campos con valor por defecto: se usa el constructor sintético.
            val localConstructor: Constructor<AntenaCredDto> = this.constructorRef ?:
                AntenaCredDto::class.java.getDeclaredConstructor(Boolean::class.javaObjectType, List::class.java, String::class.java, Int::class.javaObjectType, List::class.java, Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The defaults constructor takes the six values, then the mask, then a marker argument
            // passed as null. A set mask bit makes it use the default for that parameter, and bits
            // for parameters without defaults have no effect. The reflected parameter types must
            // keep this same order.
            return localConstructor.newInstance(
                ok,
                creds,
                psk,
                vigenciaDias,
                credsUbnt,
                plantillasUbnt,
                mask0,
                null
            )
        }
    }

    /**
     * Throws on a null value, as the catalog adapter does. Every field's name is written even when
     * its value is null, so whether a null field appears depends on the writer's serializeNulls
     * setting.
     */
    override fun toJson(writer: JsonWriter, value_: AntenaCredDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("creds")
        nullableListOfAntenaCredItemDtoAdapter.toJson(writer, value_.creds)
        writer.name("psk")
        nullableStringAdapter.toJson(writer, value_.psk)
        writer.name("vigencia_dias")
        nullableIntAdapter.toJson(writer, value_.vigencia_dias)
        writer.name("creds_ubnt")
        nullableListOfAntenaCredItemDtoAdapter.toJson(writer, value_.creds_ubnt)
        writer.name("plantillas_ubnt")
        nullableMapOfStringStringAdapter.toJson(writer, value_.plantillas_ubnt)
        writer.endObject()
    }
}
