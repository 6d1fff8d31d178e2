/*
 * Converts between JSON objects and VehiculoRecursoDto with Moshi, using the 22 snake_case keys
 * listed in options and writing them back in that same order. fromJson reads the object once and
 * routes each key by its options index to a shared adapter for its type, keeping the values in
 * local variables. It then builds the DTO directly when fotos was present, or otherwise through a
 * reflective defaults constructor cached in constructorRef. mask0 carries that choice from the
 * read loop to construction. toJson requires a non-null value and writes every property.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VehiculoRecursoDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VehiculoRecursoDto>() {
  /**
   * selectName returns a key's position in this list, so this order must match the when branches
   * in fromJson; index 21 (fotos) also matches bit 0x200000 of mask0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "nombre",
      "marca", "modelo", "anio", "placas", "color", "numero_serie", "tarjeta_gasolina",
      "tarjeta_caseta", "poliza_seguro", "vigencia_seguro", "vigencia_verificacion",
      "proximo_servicio", "ultimo_mantenimiento", "km_actual", "intervalo_servicio_km",
      "km_ultimo_servicio", "observaciones", "notas", "imagen_url", "fotos")

  /**
   * Non-null int adapter used only for id; the last argument names the property in error messages.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  /**
   * One nullable String adapter serves every string property, not only nombre; a JSON null and a
   * missing key both leave the field null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "nombre")

  /**
   * Boxed Int adapter shared by anio and the three kilometre fields, all of which accept null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "anio")

  /**
   * Built from a parameterized List type, so each element is read and written through the
   * VehiculoFotoDto adapter that Moshi resolves.
   */
  private val listOfVehiculoFotoDtoAdapter: JsonAdapter<List<VehiculoFotoDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VehiculoFotoDto::class.java),
      emptySet(), "fotos")

  @Volatile
  private var constructorRef: Constructor<VehiculoRecursoDto>? = null

  /**
   * Capacity 40 is the exact length: the 21-character prefix, 18 characters of the class name and
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("VehiculoRecursoDto").append(')')
    }

  override fun fromJson(reader: JsonReader): VehiculoRecursoDto {
    // Starts with all bits set; bit 21 (0x200000) stays set while fotos is unread, which tells the
    // defaults constructor to supply fotos itself.
    var mask0 = -1
    var id: Int? = null
    var nombre: String? = null
    var marca: String? = null
    var modelo: String? = null
    var anio: Int? = null
    var placas: String? = null
    var color: String? = null
    var numero_serie: String? = null
    var tarjeta_gasolina: String? = null
    var tarjeta_caseta: String? = null
    var poliza_seguro: String? = null
    var vigencia_seguro: String? = null
    var vigencia_verificacion: String? = null
    var proximo_servicio: String? = null
    var ultimo_mantenimiento: String? = null
    var km_actual: Int? = null
    var intervalo_servicio_km: Int? = null
    var km_ultimo_servicio: Int? = null
    var observaciones: String? = null
    var notas: String? = null
    var imagen_url: String? = null
    var fotos: List<VehiculoFotoDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
             id = intAdapter.fromJson(reader)
             // An explicit JSON null for id is rejected here; an absent id is reported later by
             // missingProperty when the DTO is built.
             if (id == null) {
                 throw Util.unexpectedNull("id", "id", reader)
             }
        }
        // Duplicate keys are not detected, so a later occurrence overwrites the earlier value.
        1 -> nombre = nullableStringAdapter.fromJson(reader)
        2 -> marca = nullableStringAdapter.fromJson(reader)
        3 -> modelo = nullableStringAdapter.fromJson(reader)
        4 -> anio = nullableIntAdapter.fromJson(reader)
        5 -> placas = nullableStringAdapter.fromJson(reader)
        6 -> color = nullableStringAdapter.fromJson(reader)
        7 -> numero_serie = nullableStringAdapter.fromJson(reader)
        8 -> tarjeta_gasolina = nullableStringAdapter.fromJson(reader)
        9 -> tarjeta_caseta = nullableStringAdapter.fromJson(reader)
        10 -> poliza_seguro = nullableStringAdapter.fromJson(reader)
        11 -> vigencia_seguro = nullableStringAdapter.fromJson(reader)
        12 -> vigencia_verificacion = nullableStringAdapter.fromJson(reader)
        13 -> proximo_servicio = nullableStringAdapter.fromJson(reader)
        14 -> ultimo_mantenimiento = nullableStringAdapter.fromJson(reader)
        15 -> km_actual = nullableIntAdapter.fromJson(reader)
        16 -> intervalo_servicio_km = nullableIntAdapter.fromJson(reader)
        17 -> km_ultimo_servicio = nullableIntAdapter.fromJson(reader)
        18 -> observaciones = nullableStringAdapter.fromJson(reader)
        19 -> notas = nullableStringAdapter.fromJson(reader)
        20 -> imagen_url = nullableStringAdapter.fromJson(reader)
        21 -> {
             fotos = listOfVehiculoFotoDtoAdapter.fromJson(reader)
             // fotos may be absent but not null: an explicit null throws instead of falling back
             // to the default.
             if (fotos == null) {
                 throw Util.unexpectedNull("fotos", "fotos", reader)
             }
            // Records that fotos was supplied: -1 and not 0x200000 gives 0xFFDFFFFF, the value
            // tested after the loop.
            mask0 = mask0 and 0x200000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With fotos present, mask0 equals 0xFFDFFFFF and the primary constructor runs; without it,
    // mask0 stays -1 and the reflective branch is taken. fotos!! cannot fail here, because only
    // the fotos branch clears bit 21 and that branch throws on null.
    if (mask0 == 0xFFDFFFFF.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return VehiculoRecursoDto(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          nombre = nombre,
          marca = marca,
          modelo = modelo,
          anio = anio,
          placas = placas,
          color = color,
          numero_serie = numero_serie,
          tarjeta_gasolina = tarjeta_gasolina,
          tarjeta_caseta = tarjeta_caseta,
          poliza_seguro = poliza_seguro,
          vigencia_seguro = vigencia_seguro,
          vigencia_verificacion = vigencia_verificacion,
          proximo_servicio = proximo_servicio,
          ultimo_mantenimiento = ultimo_mantenimiento,
          km_actual = km_actual,
          intervalo_servicio_km = intervalo_servicio_km,
          km_ultimo_servicio = km_ultimo_servicio,
          observaciones = observaciones,
          notas = notas,
          imagen_url = imagen_url,
          fotos = fotos!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (includes kotlin
      // defaults + Java primitive defaults for any numeric/boolean/char fields)
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?:
          VehiculoRecursoDto::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java, Int::class.javaObjectType,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaObjectType,
          Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
          String::class.java, String::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
      // The arguments follow the getDeclaredConstructor types: the 22 properties (a primitive int
      // for the non-null id, boxed Integer for the nullable ints), then mask0, then a null marker.
      // fotos arrives as null and is replaced by its default because bit 21 is still set, and a
      // missing id still throws before the call.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          nombre,
          marca,
          modelo,
          anio,
          placas,
          color,
          numero_serie,
          tarjeta_gasolina,
          tarjeta_caseta,
          poliza_seguro,
          vigencia_seguro,
          vigencia_verificacion,
          proximo_servicio,
          ultimo_mantenimiento,
          km_actual,
          intervalo_servicio_km,
          km_ultimo_servicio,
          observaciones,
          notas,
          imagen_url,
          fotos,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Keys are written in a fixed order whatever their values; null properties pass through the
   * nullable adapters as JSON null, which the writer drops unless serializeNulls is on.
   */
  override fun toJson(writer: JsonWriter, value_: VehiculoRecursoDto?) {
    // A null DTO is refused outright instead of being written as JSON null; callers needing that
    // must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value_.id)
    writer.name("nombre")
    nullableStringAdapter.toJson(writer, value_.nombre)
    writer.name("marca")
    nullableStringAdapter.toJson(writer, value_.marca)
    writer.name("modelo")
    nullableStringAdapter.toJson(writer, value_.modelo)
    writer.name("anio")
    nullableIntAdapter.toJson(writer, value_.anio)
    writer.name("placas")
    nullableStringAdapter.toJson(writer, value_.placas)
    writer.name("color")
    nullableStringAdapter.toJson(writer, value_.color)
    writer.name("numero_serie")
    nullableStringAdapter.toJson(writer, value_.numero_serie)
    writer.name("tarjeta_gasolina")
    nullableStringAdapter.toJson(writer, value_.tarjeta_gasolina)
    writer.name("tarjeta_caseta")
    nullableStringAdapter.toJson(writer, value_.tarjeta_caseta)
    writer.name("poliza_seguro")
    nullableStringAdapter.toJson(writer, value_.poliza_seguro)
    writer.name("vigencia_seguro")
    nullableStringAdapter.toJson(writer, value_.vigencia_seguro)
    writer.name("vigencia_verificacion")
    nullableStringAdapter.toJson(writer, value_.vigencia_verificacion)
    writer.name("proximo_servicio")
    nullableStringAdapter.toJson(writer, value_.proximo_servicio)
    writer.name("ultimo_mantenimiento")
    nullableStringAdapter.toJson(writer, value_.ultimo_mantenimiento)
    writer.name("km_actual")
    nullableIntAdapter.toJson(writer, value_.km_actual)
    writer.name("intervalo_servicio_km")
    nullableIntAdapter.toJson(writer, value_.intervalo_servicio_km)
    writer.name("km_ultimo_servicio")
    nullableIntAdapter.toJson(writer, value_.km_ultimo_servicio)
    writer.name("observaciones")
    nullableStringAdapter.toJson(writer, value_.observaciones)
    writer.name("notas")
    nullableStringAdapter.toJson(writer, value_.notas)
    writer.name("imagen_url")
    nullableStringAdapter.toJson(writer, value_.imagen_url)
    writer.name("fotos")
    listOfVehiculoFotoDtoAdapter.toJson(writer, value_.fotos)
    writer.endObject()
  }
}
