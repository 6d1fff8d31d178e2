/*
 * Converts KitItemDto to and from JSON objects with the keys tipo, cantidad, faltan, foto_modelo
 * and piezas, passing each value to a Moshi adapter built once in the constructor. fromJson
 * records in a bit mask which of the last four keys it read. It then calls the plain constructor
 * when all four appeared, and otherwise the Kotlin default-argument constructor, which it finds by
 * reflection and caches. toJson writes the same five keys in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class KitItemDtoJsonAdapter(moshi: Moshi) : JsonAdapter<KitItemDto>() {

    @Volatile
    private var constructorRef: Constructor<KitItemDto>? = null

    /**
     * selectName returns the position of a key in this list, so this order must match the when
     * branches in fromJson and the mask bits they clear.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "tipo",
        "cantidad",
        "faltan",
        "foto_modelo",
        "piezas"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "tipo")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "cantidad")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "foto_modelo")

    private val listOfKitPiezaDtoAdapter: JsonAdapter<List<KitPiezaDto>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, KitPiezaDto::class.java),
            emptySet(),
            "piezas"
        )

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("KitItemDto").append(')') }

    override fun fromJson(reader: JsonReader): KitItemDto {
        var tipo: String? = null
        // cantidad and faltan start at 0 rather than null, so the reflective path still passes a
        // non-null Int to the primitive int parameters when either key is absent.
        var cantidad: Int? = 0
        var faltan: Int? = 0
        var fotoModelo: String? = null
        var piezas: List<KitPiezaDto>? = null
        // Starts with every bit set; reading option n, from cantidad=1 to piezas=4, clears bit 1
        // shl n, and any bit still set tells the default-argument constructor to use that
        // parameter's default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    tipo = stringAdapter.fromJson(reader)
                    if (tipo == null) {
                        throw Util.unexpectedNull("tipo", "tipo", reader)
                    }
                }
                1 -> {
                    cantidad = intAdapter.fromJson(reader)
                    if (cantidad == null) {
                        throw Util.unexpectedNull("cantidad", "cantidad", reader)
                    }
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    faltan = intAdapter.fromJson(reader)
                    if (faltan == null) {
                        throw Util.unexpectedNull("faltan", "faltan", reader)
                    }
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    fotoModelo = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    piezas = listOfKitPiezaDtoAdapter.fromJson(reader)
                    if (piezas == null) {
                        throw Util.unexpectedNull("piezas", "piezas", reader)
                    }
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Any key not in options is read past and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe1 is -1 with bits 0x2 to 0x10 cleared, meaning all four keys were read; bit 0x1
        // for tipo is never cleared. Example: {"tipo":"a","cantidad":2} leaves mask -3, so the
        // else branch runs.
        if (mask == 0xffffffe1.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return KitItemDto(
                tipo = tipo ?: throw Util.missingProperty("tipo", "tipo", reader),
                cantidad = cantidad!!,
                faltan = faltan!!,
                foto_modelo = fotoModelo,
                piezas = piezas!!
            )
        } else {
            // The parameter types must match the constructor exactly: the five properties, then
            // the int mask and the DefaultConstructorMarker class.
            val localConstructor: Constructor<KitItemDto> = this.constructorRef ?:
                KitItemDto::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }

            return localConstructor.newInstance(
                tipo ?: throw Util.missingProperty("tipo", "tipo", reader), 
                cantidad, 
                faltan, 
                fotoModelo, 
                piezas,
                mask,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * Null is rejected; every key is written even when foto_modelo is null, and the writer's
     * serializeNulls setting decides whether that null is emitted.
     */
    override fun toJson(writer: JsonWriter, value_: KitItemDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tipo")
        stringAdapter.toJson(writer, value_.tipo)
        writer.name("cantidad")
        intAdapter.toJson(writer, value_.cantidad)
        writer.name("faltan")
        intAdapter.toJson(writer, value_.faltan)
        writer.name("foto_modelo")
        nullableStringAdapter.toJson(writer, value_.foto_modelo)
        writer.name("piezas")
        listOfKitPiezaDtoAdapter.toJson(writer, value_.piezas)
        writer.endObject()
    }
}
