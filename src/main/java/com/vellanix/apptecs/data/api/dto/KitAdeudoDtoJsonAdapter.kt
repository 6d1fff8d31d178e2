/*
 * Converts KitAdeudoDto to and from JSON objects with Moshi. fromJson matches each key against a
 * fixed name table, reads the value with a per-type delegate adapter, and records in a bitmask
 * which defaulted fields appeared. After the object closes it either calls the constructor
 * directly or, when some defaulted field was absent, a reflected defaults-aware constructor cached
 * in a volatile field. toJson writes all ten fields in declaration order under the same keys.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitAdeudoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<KitAdeudoDto>() {
    /**
     * Positions in this table are the indices selectName returns, so the when branches in fromJson
     * depend on this exact order; reordering names here without the branches would store values in
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "motivo", "monto_total", "abonado", "saldo", "cuota_semanal", "estatus", "estatus_txt",
        "fecha_inicio", "id_acta")

    /**
     * Delegates are looked up from moshi once, when the adapter is built, and shared by every
     * field of the same type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "motivo")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "monto_total")

    /**
     * Uses the boxed Integer type so a JSON null for id_acta is returned as null instead of
     * raising an error.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "id_acta")

    /**
     * Holds the reflected constructor after its first lookup; volatile so a stored value is seen
     * by other threads, though concurrent first calls may each do the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<KitAdeudoDto>? = null

    /**
     * The capacity of 34 equals the result length: 21 characters of prefix, 12 of the class name
     * and the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("KitAdeudoDto").append(')')
    }

    override fun fromJson(reader: JsonReader): KitAdeudoDto {
        var id: Int? = null
        var motivo: String? = null
        // Defaulted amounts start at 0.0, so they are never null when read after the loop; a
        // present key overwrites them and an explicit JSON null throws.
        var monto_total: Double? = 0.0
        var abonado: Double? = 0.0
        var saldo: Double? = 0.0
        var cuota_semanal: Double? = 0.0
        var estatus: String? = null
        var estatus_txt: String? = null
        var fecha_inicio: String? = null
        var id_acta: Int? = null
        // Bit n set means constructor parameter n was not read and should take its default; -1
        // sets every bit, and only bits 2 to 5 and 9, the defaulted parameters, are ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        // A key present with null throws here; a key that never appears is caught
                        // after the loop by missingProperty.
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    motivo = stringAdapter.fromJson(reader)
                    if (motivo == null) {
                        throw Util.unexpectedNull("motivo", "motivo", reader)
                    }
                }
                2 -> {
                    monto_total = doubleAdapter.fromJson(reader)
                    if (monto_total == null) {
                        throw Util.unexpectedNull("monto_total", "monto_total", reader)
                    }
                    // Clears bit 2, the position of monto_total among the constructor parameters.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    abonado = doubleAdapter.fromJson(reader)
                    if (abonado == null) {
                        throw Util.unexpectedNull("abonado", "abonado", reader)
                    }
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    saldo = doubleAdapter.fromJson(reader)
                    if (saldo == null) {
                        throw Util.unexpectedNull("saldo", "saldo", reader)
                    }
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    cuota_semanal = doubleAdapter.fromJson(reader)
                    if (cuota_semanal == null) {
                        throw Util.unexpectedNull("cuota_semanal", "cuota_semanal", reader)
                    }
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    estatus = stringAdapter.fromJson(reader)
                    if (estatus == null) {
                        throw Util.unexpectedNull("estatus", "estatus", reader)
                    }
                }
                7 -> {
                    estatus_txt = stringAdapter.fromJson(reader)
                    if (estatus_txt == null) {
                        throw Util.unexpectedNull("estatus_txt", "estatus_txt", reader)
                    }
                }
                8 -> {
                    fecha_inicio = stringAdapter.fromJson(reader)
                    if (fecha_inicio == null) {
                        throw Util.unexpectedNull("fecha_inicio", "fecha_inicio", reader)
                    }
                }
                9 -> {
                    // No null check: an explicit null is accepted and still clears bit 9, which
                    // gives the same result as a missing key because the default is also null.
                    id_acta = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after the whole object is consumed, so keys may arrive
        // in any order.
        reader.endObject()
        // The value 0xfffffdc3 is -1 with bits 2, 3, 4, 5 and 9 cleared, meaning every defaulted
        // key appeared; if only abonado is missing, bit 3 stays set, mask0 is 0xfffffdcb and the
        // reflective branch runs.
        if (mask0 == 0xfffffdc3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return KitAdeudoDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                motivo = motivo ?: throw Util.missingProperty("motivo", "motivo", reader),
                monto_total = monto_total!!,
                abonado = abonado!!,
                saldo = saldo!!,
                cuota_semanal = cuota_semanal!!,
                estatus = estatus ?: throw Util.missingProperty("estatus", "estatus", reader),
                estatus_txt = estatus_txt ?: throw Util.missingProperty("estatus_txt",
                    "estatus_txt", reader),
                fecha_inicio = fecha_inicio ?: throw Util.missingProperty("fecha_inicio",
                    "fecha_inicio", reader),
                id_acta = id_acta
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor (includes DefaultConstructorMarker)
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<KitAdeudoDto> = this.constructorRef ?:
            KitAdeudoDto::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
                Double::class.java, Double::class.java, Double::class.java, Double::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask and trailing null fill the synthetic constructor's bitmask and marker
            // parameters; for each set bit of a defaulted parameter it applies the declared
            // default instead of the passed value, and bits of parameters without defaults are not
            // consulted.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                motivo ?: throw Util.missingProperty("motivo", "motivo", reader),
                monto_total,
                abonado,
                saldo,
                cuota_semanal,
                estatus ?: throw Util.missingProperty("estatus", "estatus", reader),
                estatus_txt ?: throw Util.missingProperty("estatus_txt", "estatus_txt", reader),
                fecha_inicio ?: throw Util.missingProperty("fecha_inicio", "fecha_inicio", reader),
                id_acta,
                mask0,
                null
            )
        }
    }

    /**
     * Keys match the options table, so output from here can be read back by fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: KitAdeudoDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("motivo")
        stringAdapter.toJson(writer, value_.motivo)
        writer.name("monto_total")
        doubleAdapter.toJson(writer, value_.monto_total)
        writer.name("abonado")
        doubleAdapter.toJson(writer, value_.abonado)
        writer.name("saldo")
        doubleAdapter.toJson(writer, value_.saldo)
        writer.name("cuota_semanal")
        doubleAdapter.toJson(writer, value_.cuota_semanal)
        writer.name("estatus")
        stringAdapter.toJson(writer, value_.estatus)
        writer.name("estatus_txt")
        stringAdapter.toJson(writer, value_.estatus_txt)
        writer.name("fecha_inicio")
        stringAdapter.toJson(writer, value_.fecha_inicio)
        writer.name("id_acta")
        // The boxed adapter accepts null, so a null id_acta does not throw while writing.
        nullableIntAdapter.toJson(writer, value_.id_acta)
        writer.endObject()
    }
}
