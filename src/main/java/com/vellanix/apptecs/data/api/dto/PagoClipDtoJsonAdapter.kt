/*
 * Converts PagoClipDto to and from a JSON object with eight fixed keys, passing each value to one
 * of three Moshi adapters built once when the adapter is created. fromJson collects values into
 * locals while keys arrive in any order, then checks the required ones. It builds the object
 * through the primary constructor when card_type was present. When card_type never appeared, it
 * uses a reflective defaults constructor that is cached in constructorRef. toJson writes every key
 * in a fixed order.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class PagoClipDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PagoClipDto>() {
    /**
     * selectName returns a key's position in this list (id=0 through tecnico=7), and the when in
     * fromJson branches on that number, so reordering the list would send values to the wrong
     * variables.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "transaction_id",
            "amount", "issuer", "last4", "card_type", "payment_date", "tecnico")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * Shared by all six nullable string properties, not only transaction_id.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "transaction_id")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "amount")

    @Volatile
    private var constructorRef: Constructor<PagoClipDto>? = null

    override fun fromJson(reader: JsonReader): PagoClipDto {
        var id: Int? = null
        var transaction_id: String? = null
        var amount: Double? = null
        var issuer: String? = null
        var last4: String? = null
        var card_type: String? = null
        var payment_date: String? = null
        var tecnico: String? = null
        // A set bit means the parameter falls back to its default value
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped, name and value both, so extra fields in the input
                    // are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for id fails here as unexpectedNull; an absent id is only caught
                // after the loop, as missingProperty.
                0 -> id = intAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("id", "id", reader)
                1 -> transaction_id = nullableStringAdapter.fromJson(reader)
                2 -> amount = doubleAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("amount", "amount", reader)
                3 -> issuer = nullableStringAdapter.fromJson(reader)
                4 -> last4 = nullableStringAdapter.fromJson(reader)
                5 -> {
                    card_type = nullableStringAdapter.fromJson(reader)
                    // Clears bit 5 (0x20), the sixth constructor parameter, whenever the card_type
                    // key is present, even with a JSON null value; no other key changes mask.
                    mask = mask and 0xFFFFFFDFu.toInt()
                }
                6 -> payment_date = nullableStringAdapter.fromJson(reader)
                7 -> tecnico = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Example: with card_type present, mask is -1 with bit 5 cleared, which equals 0xFFFFFFDF,
        // so the primary constructor gets the parsed value. Without card_type, mask stays -1 and
        // the other branch lets the constructor's default fill card_type.
        return if (mask == 0xFFFFFFDF.toInt()) {
            PagoClipDto(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                transaction_id = transaction_id,
                amount = amount ?: throw Util.missingProperty("amount", "amount", reader),
                issuer = issuer,
                last4 = last4,
                card_type = card_type,
                payment_date = payment_date,
                tecnico = tecnico,
            )
        } else {
            // This branch is taken when one or more parameters declare a default value and
            // those defaults are used (at least in part) when constructing data class
            val localConstructor: Constructor<PagoClipDto> = this.constructorRef ?:
            PagoClipDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, Double::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The synthetic constructor takes the eight values, then mask saying which parameters
            // to default, then a null marker argument; the value passed for any set bit is
            // replaced by that parameter's default.
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                transaction_id,
                amount ?: throw Util.missingProperty("amount", "amount", reader),
                issuer,
                last4,
                card_type,
                payment_date,
                tecnico,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PagoClipDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, each value through the same adapter
        // fromJson uses for it.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("transaction_id")
        nullableStringAdapter.toJson(writer, value_.transaction_id)
        writer.name("amount")
        doubleAdapter.toJson(writer, value_.amount)
        writer.name("issuer")
        nullableStringAdapter.toJson(writer, value_.issuer)
        writer.name("last4")
        nullableStringAdapter.toJson(writer, value_.last4)
        writer.name("card_type")
        nullableStringAdapter.toJson(writer, value_.card_type)
        writer.name("payment_date")
        nullableStringAdapter.toJson(writer, value_.payment_date)
        writer.name("tecnico")
        nullableStringAdapter.toJson(writer, value_.tecnico)
        writer.endObject()
    }

    /**
     * 33 is exactly the length of GeneratedJsonAdapter(PagoClipDto): 21 + 11 + 1.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("PagoClipDto").append(')')
    }
}
