/*
 * Converts DiagDetectResponse to and from JSON. The constructor resolves one delegate adapter per
 * value type from the given Moshi once, and both directions reuse those adapters. fromJson reads
 * keys into locals through a fixed name table and then builds the data class. toJson writes every
 * property in a fixed order. Only `ok` is enforced: a JSON null for it and a missing key fail in
 * different places.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiagDetectResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DiagDetectResponse>() {
    /**
     * The index of each name here is what selectName returns, so this order must match the `when`
     * branches 0–19 in fromJson. For example, "plan" is index 7; inserting a name before it would
     * send plan's value into the wrong variable.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("ok", "razon", "msg", "ip_detectada", "id_servicio",
            "no_servicio", "cliente", "plan", "mensualidad", "bajada_mbps", "subida_mbps", "estado", "fecha_corte",
            "meses_adeudo", "saldo_adeudo", "direccion", "nodo", "tecnologia", "cpe", "lease")

    /**
     * The third argument only names the property in error messages, and the empty set means no
     * qualifier annotations.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    /**
     * One adapter serves all eleven String? properties, so the "razon" label in its errors can
     * name the wrong field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "razon")

    /**
     * javaObjectType asks for boxed Integer, whose Moshi adapter accepts null; it is shared by the
     * four Int? properties.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "id_servicio")

    /**
     * Shared by mensualidad and saldo_adeudo; an integer literal such as 350 reads as 350.0.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "mensualidad")

    /**
     * Nested objects are handed to whatever adapter Moshi resolves for DiagCpeDto, so their
     * parsing rules belong to that type.
     */
    private val nullableDiagCpeDtoAdapter: JsonAdapter<DiagCpeDto?> =
        moshi.adapter(DiagCpeDto::class.java, emptySet(), "cpe")

    private val nullableDiagLeaseDtoAdapter: JsonAdapter<DiagLeaseDto?> =
        moshi.adapter(DiagLeaseDto::class.java, emptySet(), "lease")

    override fun toString(): String = "GeneratedJsonAdapter(DiagDetectResponse)"

    override fun fromJson(reader: JsonReader): DiagDetectResponse {
        // Every local starts null, so after the loop null means the key was absent or explicitly
        // null. `ok` is Boolean? so that its absence can still be detected.
        var ok: Boolean? = null
        var razon: String? = null
        var msg: String? = null
        var ip_detectada: String? = null
        var id_servicio: Int? = null
        var no_servicio: String? = null
        var cliente: String? = null
        var plan: String? = null
        var mensualidad: Double? = null
        var bajada_mbps: Int? = null
        var subida_mbps: Int? = null
        var estado: String? = null
        var fecha_corte: String? = null
        var meses_adeudo: Int? = null
        var saldo_adeudo: Double? = null
        var direccion: String? = null
        var nodo: String? = null
        var tecnologia: String? = null
        var cpe: DiagCpeDto? = null
        var lease: DiagLeaseDto? = null
        // Throws if the next token is not an object, such as a top-level array.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the matching index in options, or -1 for an unknown key. A repeated
            // key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // `"ok": null` fails here with unexpectedNull, while a missing `ok` only fails
                // after the loop.
                0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                1 -> razon = nullableStringAdapter.fromJson(reader)
                2 -> msg = nullableStringAdapter.fromJson(reader)
                3 -> ip_detectada = nullableStringAdapter.fromJson(reader)
                4 -> id_servicio = nullableIntAdapter.fromJson(reader)
                5 -> no_servicio = nullableStringAdapter.fromJson(reader)
                6 -> cliente = nullableStringAdapter.fromJson(reader)
                7 -> plan = nullableStringAdapter.fromJson(reader)
                8 -> mensualidad = nullableDoubleAdapter.fromJson(reader)
                // nextInt rejects non-integral numbers, so a value like 10.5 throws instead of
                // being truncated.
                9 -> bajada_mbps = nullableIntAdapter.fromJson(reader)
                10 -> subida_mbps = nullableIntAdapter.fromJson(reader)
                11 -> estado = nullableStringAdapter.fromJson(reader)
                12 -> fecha_corte = nullableStringAdapter.fromJson(reader)
                13 -> meses_adeudo = nullableIntAdapter.fromJson(reader)
                14 -> saldo_adeudo = nullableDoubleAdapter.fromJson(reader)
                15 -> direccion = nullableStringAdapter.fromJson(reader)
                16 -> nodo = nullableStringAdapter.fromJson(reader)
                17 -> tecnologia = nullableStringAdapter.fromJson(reader)
                18 -> cpe = nullableDiagCpeDtoAdapter.fromJson(reader)
                19 -> lease = nullableDiagLeaseDtoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After skipName, the value must be consumed too, or the next hasNext would
                    // find a value where a name is expected.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace, leaving the reader just past this object.
        reader.endObject()
        // `ok` is checked again because its key may never have appeared. The optional fields pass
        // through unchanged.
        return DiagDetectResponse(
            ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
            razon = razon,
            msg = msg,
            ip_detectada = ip_detectada,
            id_servicio = id_servicio,
            no_servicio = no_servicio,
            cliente = cliente,
            plan = plan,
            mensualidad = mensualidad,
            bajada_mbps = bajada_mbps,
            subida_mbps = subida_mbps,
            estado = estado,
            fecha_corte = fecha_corte,
            meses_adeudo = meses_adeudo,
            saldo_adeudo = saldo_adeudo,
            direccion = direccion,
            nodo = nodo,
            tecnologia = tecnologia,
            cpe = cpe,
            lease = lease,
        )
    }

    /**
     * A null value throws. Callers that need null go through nullSafe(), which handles null before
     * this method runs.
     */
    override fun toJson(writer: JsonWriter, value: DiagDetectResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // When a nullable property is null, the writer emits JSON null only if serializeNulls is
        // on; otherwise it drops the name as well, so absent keys stay absent on a round trip.
        writer.beginObject()
        writer.name("ok")
        // `ok` is non-null, so it is always written as true or false.
        booleanAdapter.toJson(writer, value.ok)
        writer.name("razon")
        nullableStringAdapter.toJson(writer, value.razon)
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.msg)
        writer.name("ip_detectada")
        nullableStringAdapter.toJson(writer, value.ip_detectada)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value.id_servicio)
        writer.name("no_servicio")
        nullableStringAdapter.toJson(writer, value.no_servicio)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value.cliente)
        writer.name("plan")
        nullableStringAdapter.toJson(writer, value.plan)
        writer.name("mensualidad")
        nullableDoubleAdapter.toJson(writer, value.mensualidad)
        writer.name("bajada_mbps")
        nullableIntAdapter.toJson(writer, value.bajada_mbps)
        writer.name("subida_mbps")
        nullableIntAdapter.toJson(writer, value.subida_mbps)
        writer.name("estado")
        nullableStringAdapter.toJson(writer, value.estado)
        writer.name("fecha_corte")
        nullableStringAdapter.toJson(writer, value.fecha_corte)
        writer.name("meses_adeudo")
        nullableIntAdapter.toJson(writer, value.meses_adeudo)
        writer.name("saldo_adeudo")
        nullableDoubleAdapter.toJson(writer, value.saldo_adeudo)
        writer.name("direccion")
        nullableStringAdapter.toJson(writer, value.direccion)
        writer.name("nodo")
        nullableStringAdapter.toJson(writer, value.nodo)
        writer.name("tecnologia")
        nullableStringAdapter.toJson(writer, value.tecnologia)
        writer.name("cpe")
        // Nested objects are written by their own delegate adapters, which also decide how they
        // serialize.
        nullableDiagCpeDtoAdapter.toJson(writer, value.cpe)
        writer.name("lease")
        nullableDiagLeaseDtoAdapter.toJson(writer, value.lease)
        writer.endObject()
    }
}
