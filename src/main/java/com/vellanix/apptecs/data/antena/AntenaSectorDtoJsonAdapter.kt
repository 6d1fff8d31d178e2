/*
 * Converts JSON objects into AntenaSectorDto values and back, using Moshi's streaming reader and
 * writer. fromJson matches each key against a fixed name table, decodes its value with a per-type
 * adapter shared by all properties of that type, and skips unknown keys. It then builds the object
 * through the plain constructor, or through a reflective defaults constructor cached in
 * constructorRef when "ap_mac" was absent. A bitmask local to each call records whether "ap_mac"
 * was read and chooses between those two paths. toJson writes the same nineteen keys in a fixed
 * order.
 */
package com.vellanix.apptecs.data.antena

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AntenaSectorDtoJsonAdapter(moshi: Moshi) : JsonAdapter<AntenaSectorDto>() {
    /**
     * selectName returns the index of the matched key in this list, so the order here must match
     * the numbered branches in fromJson; adding or moving a key means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre", "ssid",
            "ap_nombre", "ap_ip", "ap_mac", "marca", "ap_modelo", "sitio", "lat", "lon", "azimuth",
            "apertura", "frecuencia", "channel_width", "tx_power", "ganancia", "alcance", "clientes")

    /**
     * Each adapter is created once per instance and reused for every property of its type;
     * intAdapter serves only "id", while the nullable ones turn JSON null into a null property.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "nombre")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "azimuth")

    @Volatile
    private var constructorRef: Constructor<AntenaSectorDto>? = null

    override fun toString(): String = "GeneratedJsonAdapter(AntenaSectorDto)"

    /**
     * Every property starts as null so that absent keys stay null, and a repeated key overwrites
     * the earlier value.
     */
    override fun fromJson(reader: JsonReader): AntenaSectorDto {
        var idInt: Int? = null
        var nombreStr: String? = null
        var ssidStr: String? = null
        var ap_nombreStr: String? = null
        var ap_ipStr: String? = null
        var ap_macStr: String? = null
        var marcaStr: String? = null
        var ap_modeloStr: String? = null
        var sitioStr: String? = null
        var latDouble: Double? = null
        var lonDouble: Double? = null
        var azimuthInt: Int? = null
        var aperturaInt: Int? = null
        var frecuenciaInt: Int? = null
        var chWidInt: Int? = null
        var txInt: Int? = null
        var ganInt: Int? = null
        var alcInt: Int? = null
        var cliInt: Int? = null
        reader.beginObject()
        // All bits set means no defaulted parameter has been supplied yet; only bit 0x20 (the
        // sixth parameter, ap_mac) is ever cleared.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "id" fails here with unexpectedNull, while a missing "id" is
                // caught later by missingProperty.
                0 -> idInt = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "id", reader)
                1 -> nombreStr = nullableStringAdapter.fromJson(reader)
                2 -> ssidStr = nullableStringAdapter.fromJson(reader)
                3 -> ap_nombreStr = nullableStringAdapter.fromJson(reader)
                4 -> ap_ipStr = nullableStringAdapter.fromJson(reader)
                5 -> {
                  ap_macStr = nullableStringAdapter.fromJson(reader)
                  // ap_mac has a default value; clear its bit so the default is not applied
                  mask0 = mask0 and 0x20.inv()
                }
                6 -> marcaStr = nullableStringAdapter.fromJson(reader)
                7 -> ap_modeloStr = nullableStringAdapter.fromJson(reader)
                8 -> sitioStr = nullableStringAdapter.fromJson(reader)
                9 -> latDouble = nullableDoubleAdapter.fromJson(reader)
                10 -> lonDouble = nullableDoubleAdapter.fromJson(reader)
                11 -> azimuthInt = nullableIntAdapter.fromJson(reader)
                12 -> aperturaInt = nullableIntAdapter.fromJson(reader)
                13 -> frecuenciaInt = nullableIntAdapter.fromJson(reader)
                14 -> chWidInt = nullableIntAdapter.fromJson(reader)
                15 -> txInt = nullableIntAdapter.fromJson(reader)
                16 -> ganInt = nullableIntAdapter.fromJson(reader)
                17 -> alcInt = nullableIntAdapter.fromJson(reader)
                18 -> cliInt = nullableIntAdapter.fromJson(reader)
                -1 -> {
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xffffffdf (-1 with bit 5 cleared, i.e. -33) only when "ap_mac" was
        // present, and then every argument can go to the normal constructor; otherwise the mask is
        // still -1.
        if (mask0 == 0xffffffdf.toInt()) {
            return AntenaSectorDto(
                id = idInt ?: throw Util.missingProperty("id", "id", reader),
                nombre = nombreStr,
                ssid = ssidStr,
                ap_nombre = ap_nombreStr,
                ap_ip = ap_ipStr,
                ap_mac = ap_macStr,
                marca = marcaStr,
                ap_modelo = ap_modeloStr,
                sitio = sitioStr,
                lat = latDouble,
                lon = lonDouble,
                azimuth = azimuthInt,
                apertura = aperturaInt,
                frecuencia = frecuenciaInt,
                channel_width = chWidInt,
                tx_power = txInt,
                ganancia = ganInt,
                alcance = alcInt,
                clientes = cliInt
            )
        } else {
            // The parameter types must match the defaults constructor exactly: nineteen property
            // types in declaration order, then a primitive int for the mask, then the marker type;
            // any mismatch makes getDeclaredConstructor throw NoSuchMethodException.
            val localConstructor = constructorRef ?:
                AntenaSectorDto::class.java.getDeclaredConstructor(Int::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Double::class.javaObjectType, Double::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also {
                  constructorRef = it
                }
            // The mask tells the constructor which arguments to replace with their defaults: with
            // bit 0x20 still set, the null passed as ap_macStr is ignored and ap_mac gets its
            // declared default. The final null fills the marker slot.
            val result = localConstructor.newInstance(idInt ?:
                throw Util.missingProperty("id", "id", reader),
                nombreStr, ssidStr, ap_nombreStr, ap_ipStr, ap_macStr, marcaStr, ap_modeloStr,
                sitioStr, latDouble, lonDouble, azimuthInt, aperturaInt, frecuenciaInt,
                chWidInt, txInt, ganInt, alcInt, cliInt, mask0, null)
            return result
        }
    }

    /**
     * Writes one key per property in the same order as options, with no conditions; unknown keys
     * that fromJson skipped are not written back.
     */
    override fun toJson(writer: JsonWriter, value_: AntenaSectorDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("nombre")
        nullableStringAdapter.toJson(writer, value_.nombre)
        writer.name("ssid")
        nullableStringAdapter.toJson(writer, value_.ssid)
        writer.name("ap_nombre")
        nullableStringAdapter.toJson(writer, value_.ap_nombre)
        writer.name("ap_ip")
        nullableStringAdapter.toJson(writer, value_.ap_ip)
        writer.name("ap_mac")
        nullableStringAdapter.toJson(writer, value_.ap_mac)
        writer.name("marca")
        nullableStringAdapter.toJson(writer, value_.marca)
        writer.name("ap_modelo")
        nullableStringAdapter.toJson(writer, value_.ap_modelo)
        writer.name("sitio")
        nullableStringAdapter.toJson(writer, value_.sitio)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("azimuth")
        nullableIntAdapter.toJson(writer, value_.azimuth)
        writer.name("apertura")
        nullableIntAdapter.toJson(writer, value_.apertura)
        writer.name("frecuencia")
        nullableIntAdapter.toJson(writer, value_.frecuencia)
        writer.name("channel_width")
        nullableIntAdapter.toJson(writer, value_.channel_width)
        writer.name("tx_power")
        nullableIntAdapter.toJson(writer, value_.tx_power)
        writer.name("ganancia")
        nullableIntAdapter.toJson(writer, value_.ganancia)
        writer.name("alcance")
        nullableIntAdapter.toJson(writer, value_.alcance)
        writer.name("clientes")
        nullableIntAdapter.toJson(writer, value_.clientes)
        writer.endObject()
    }
}
