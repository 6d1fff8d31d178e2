/*
 * Converts between the JSON object of a steps response and PasosResponse, mapping 24 JSON keys to
 * 24 constructor parameters. On construction it fetches one delegate adapter per value type from
 * the Moshi instance and keeps them for the adapter's lifetime. fromJson reads keys in any order
 * into local variables and records in a 32-bit mask which keys appeared. It then calls the primary
 * constructor, or, when any key was absent, a reflected constructor that fills the absent ones
 * with their declared defaults. toJson writes every property back under its JSON key in a fixed
 * order, and the reflected constructor is cached in a volatile field shared across calls.
 */
package com.vellanix.apptecs.data.api.dto

// ⚠️ Generado por Moshi (codegen) — NO editar a mano.
@Suppress("unused")
class PasosResponseJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : com.squareup.moshi.JsonAdapter<PasosResponse>() {
    /**
     * Key order matters: selectName returns a key's position in this list, and fromJson's when
     * branches and mask bits use that same position, so inserting or reordering a key means
     * renumbering both. The last key is "final" while the property is final_.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of("ok", "id_reporte", "id_servicio", "tipo_id", "familia", "titulo", "cliente", "direccion", "lat", "lon", "fibra", "nota_oficina", "caja", "equipo_recoger", "marcas", "exige_llegada", "de_red", "permite_sin_entrar", "sin_entrar", "cambiar_equipo", "cambiar_equipo_motivos", "pasos", "siguiente", "final")

    /**
     * One boxed Boolean adapter serves six properties (ok, fibra, exige_llegada, de_red,
     * permite_sin_entrar, cambiar_equipo); the boxed type lets a JSON null decode to null instead
     * of failing.
     */
    private val nullableBooleanAdapter: com.squareup.moshi.JsonAdapter<Boolean?> =
    	moshi.adapter(Boolean::class.javaObjectType, emptySet(), "ok")


    /**
     * Shared by id_reporte, id_servicio and tipo_id.
     */
    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> =
    	moshi.adapter(Int::class.javaObjectType, emptySet(), "id_reporte")


    /**
     * Shared by familia, titulo, cliente, direccion and siguiente.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
    	moshi.adapter(String::class.java, emptySet(), "familia")


    /**
     * Shared by lat and lon.
     */
    private val nullableDoubleAdapter: com.squareup.moshi.JsonAdapter<Double?> =
    	moshi.adapter(Double::class.javaObjectType, emptySet(), "lat")


    private val nullableNotaOficinaDtoAdapter: com.squareup.moshi.JsonAdapter<NotaOficinaDto?> =
    	moshi.adapter(NotaOficinaDto::class.java, emptySet(), "nota_oficina")


    private val nullableCajaPasosDtoAdapter: com.squareup.moshi.JsonAdapter<CajaPasosDto?> =
    	moshi.adapter(CajaPasosDto::class.java, emptySet(), "caja")


    private val nullableListOfEquipoRecogerDtoAdapter: com.squareup.moshi.JsonAdapter<List<EquipoRecogerDto>?> =
    	moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java, EquipoRecogerDto::class.java),
    		emptySet(), "equipo_recoger")


    private val nullableMarcasDtoAdapter: com.squareup.moshi.JsonAdapter<MarcasDto?> =
    	moshi.adapter(MarcasDto::class.java, emptySet(), "marcas")


    /**
     * sin_entrar is typed Any?, so this adapter keeps whatever JSON shape arrives, such as an
     * object, array, string, number or boolean, without checking it.
     */
    private val nullableAnyAdapter: com.squareup.moshi.JsonAdapter<Any?> =
    	moshi.adapter(Any::class.java, emptySet(), "sin_entrar")


    private val nullableListOfMotivoCambioEquipoDtoAdapter:
            com.squareup.moshi.JsonAdapter<List<MotivoCambioEquipoDto>?> =
    	moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java,
    		MotivoCambioEquipoDto::class.java), emptySet(), "cambiar_equipo_motivos")


    /**
     * Unlike the others, this list adapter is non-nullable: fromJson turns an explicit null for
     * "pasos" into an error, while an absent "pasos" keeps its mask bit set and is left to the
     * constructor's default.
     */
    private val listOfPasoDtoAdapter: com.squareup.moshi.JsonAdapter<List<PasoDto>> =
    	moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java, PasoDto::class.java),
    		emptySet(), "pasos")


    /**
     * Used for the JSON key "final"; the Kotlin property is final_.
     */
    private val nullableFinalPasosDtoAdapter: com.squareup.moshi.JsonAdapter<FinalPasosDto?> =
    	moshi.adapter(FinalPasosDto::class.java, emptySet(), "final_")

    // Constructor sintético con máscara de valores por defecto, resuelto la primera vez que hace falta.
    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<PasosResponse>? = null


    override fun toString(): kotlin.String = "GeneratedJsonAdapter(" + "PasosResponse" + ")"


    /**
     * Keys may arrive in any order. A repeated key overwrites the earlier value, and its mask bit
     * is already clear. Unknown keys are skipped, and an explicit null is accepted for every key
     * except "pasos".
     */
    override fun fromJson(reader: com.squareup.moshi.JsonReader): PasosResponse {
        var ok: Boolean? = null
        var id_reporte: Int? = null
        var id_servicio: Int? = null
        var tipo_id: Int? = null
        var familia: String? = null
        var titulo: String? = null
        var cliente: String? = null
        var direccion: String? = null
        var lat: Double? = null
        var lon: Double? = null
        var fibra: Boolean? = null
        var nota_oficina: NotaOficinaDto? = null
        var caja: CajaPasosDto? = null
        var equipo_recoger: List<EquipoRecogerDto>? = null
        var marcas: MarcasDto? = null
        var exige_llegada: Boolean? = null
        var de_red: Boolean? = null
        var permite_sin_entrar: Boolean? = null
        var sin_entrar: Any? = null
        var cambiar_equipo: Boolean? = null
        var cambiar_equipo_motivos: List<MotivoCambioEquipoDto>? = null
        var pasos: List<PasoDto>? = null
        var siguiente: String? = null
        var final_: FinalPasosDto? = null
        // Cada bit a 0 indica que la propiedad vino en el JSON; los bits a 1 usan el valor por defecto.
        var mask0 = -1
        // mask0 starts as -1, with every bit set. Each key read clears the bit at its options
        // index, so after the loop a set bit in positions 0..23 marks an absent key; bits 24..31
        // are never touched.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ok = nullableBooleanAdapter.fromJson(reader)
                    // 0xfffffffe has only bit 0 clear, the bit for "ok". The bit is cleared even
                    // when the value is JSON null, so an explicit null counts as present and
                    // overrides any default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id_reporte = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    id_servicio = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    tipo_id = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    familia = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    titulo = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    cliente = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    direccion = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    lon = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    fibra = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    nota_oficina = nullableNotaOficinaDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    caja = nullableCajaPasosDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    equipo_recoger = nullableListOfEquipoRecogerDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    marcas = nullableMarcasDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    exige_llegada = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    de_red = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    permite_sin_entrar = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    sin_entrar = nullableAnyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    cambiar_equipo = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    cambiar_equipo_motivos = nullableListOfMotivoCambioEquipoDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    // A JSON null here throws at once, naming both the property and the JSON key.
                    pasos = listOfPasoDtoAdapter.fromJson(reader) ?:
                            throw com.squareup.moshi.internal.Util.unexpectedNull("pasos", "pasos", reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    siguiente = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    final_ = nullableFinalPasosDtoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so the name is skipped
                    // before its value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xff000000 is the mask with bits 0..23 cleared and 24..31 still set, meaning all 24 keys
        // appeared. In that branch the cast of pasos holds, because bit 21 is only cleared after a
        // non-null read. For example, a body lacking only "siguiente" leaves bit 22 set, so the
        // mask is 0xff400000 and the reflected path runs.
        if (mask0 == 0xff000000.toInt()) {
            // Todas las propiedades presentes: constructor directo.
            return PasosResponse(
                ok = ok,
                id_reporte = id_reporte,
                id_servicio = id_servicio,
                tipo_id = tipo_id,
                familia = familia,
                titulo = titulo,
                cliente = cliente,
                direccion = direccion,
                lat = lat,
                lon = lon,
                fibra = fibra,
                nota_oficina = nota_oficina,
                caja = caja,
                equipo_recoger = equipo_recoger,
                marcas = marcas,
                exige_llegada = exige_llegada,
                de_red = de_red,
                permite_sin_entrar = permite_sin_entrar,
                sin_entrar = sin_entrar,
                cambiar_equipo = cambiar_equipo,
                cambiar_equipo_motivos = cambiar_equipo_motivos,
                pasos = pasos as List<PasoDto>,
                siguiente = siguiente,
                final_ = final_)
        } else {
            // Looks up PasosResponse's constructor that takes the 24 values plus an Int mask and a
            // marker parameter; Kotlin applies the declared default for each parameter whose mask
            // bit is set. The lookup runs once, and later calls reuse constructorRef. Two threads
            // may both look it up concurrently, and each stores an equivalent Constructor.
            val localConstructor: java.lang.reflect.Constructor<PasosResponse> = this.constructorRef ?:
                PasosResponse::class.java.getDeclaredConstructor(Boolean::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Double::class.javaObjectType, Double::class.javaObjectType, Boolean::class.javaObjectType,
                    NotaOficinaDto::class.java, CajaPasosDto::class.java, List::class.java, MarcasDto::class.java,
                    Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
                    Any::class.java, Boolean::class.javaObjectType, List::class.java, List::class.java,
                    String::class.java, FinalPasosDto::class.java, Int::class.javaPrimitiveType,
                    com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter order. Values for absent keys are still null
            // here and are ignored because their mask bits are set, and the trailing null fills
            // the marker parameter. Reflection wraps any exception thrown by the constructor in
            // InvocationTargetException.
            return localConstructor.newInstance(
                ok,
                id_reporte,
                id_servicio,
                tipo_id,
                familia,
                titulo,
                cliente,
                direccion,
                lat,
                lon,
                fibra,
                nota_oficina,
                caja,
                equipo_recoger,
                marcas,
                exige_llegada,
                de_red,
                permite_sin_entrar,
                sin_entrar,
                cambiar_equipo,
                cambiar_equipo_motivos,
                pasos,
                siguiente,
                final_,
                mask0,
                null)
        }
    }


    /**
     * Writes all 24 keys in options order. Null properties are passed to the nullable adapters,
     * and whether they appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PasosResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        nullableBooleanAdapter.toJson(writer, value_.ok)
        writer.name("id_reporte")
        nullableIntAdapter.toJson(writer, value_.id_reporte)
        writer.name("id_servicio")
        nullableIntAdapter.toJson(writer, value_.id_servicio)
        writer.name("tipo_id")
        nullableIntAdapter.toJson(writer, value_.tipo_id)
        writer.name("familia")
        nullableStringAdapter.toJson(writer, value_.familia)
        writer.name("titulo")
        nullableStringAdapter.toJson(writer, value_.titulo)
        writer.name("cliente")
        nullableStringAdapter.toJson(writer, value_.cliente)
        writer.name("direccion")
        nullableStringAdapter.toJson(writer, value_.direccion)
        writer.name("lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("lon")
        nullableDoubleAdapter.toJson(writer, value_.lon)
        writer.name("fibra")
        nullableBooleanAdapter.toJson(writer, value_.fibra)
        writer.name("nota_oficina")
        nullableNotaOficinaDtoAdapter.toJson(writer, value_.nota_oficina)
        writer.name("caja")
        nullableCajaPasosDtoAdapter.toJson(writer, value_.caja)
        writer.name("equipo_recoger")
        nullableListOfEquipoRecogerDtoAdapter.toJson(writer, value_.equipo_recoger)
        writer.name("marcas")
        nullableMarcasDtoAdapter.toJson(writer, value_.marcas)
        writer.name("exige_llegada")
        nullableBooleanAdapter.toJson(writer, value_.exige_llegada)
        writer.name("de_red")
        nullableBooleanAdapter.toJson(writer, value_.de_red)
        writer.name("permite_sin_entrar")
        nullableBooleanAdapter.toJson(writer, value_.permite_sin_entrar)
        writer.name("sin_entrar")
        nullableAnyAdapter.toJson(writer, value_.sin_entrar)
        writer.name("cambiar_equipo")
        nullableBooleanAdapter.toJson(writer, value_.cambiar_equipo)
        writer.name("cambiar_equipo_motivos")
        nullableListOfMotivoCambioEquipoDtoAdapter.toJson(writer, value_.cambiar_equipo_motivos)
        writer.name("pasos")
        listOfPasoDtoAdapter.toJson(writer, value_.pasos)
        writer.name("siguiente")
        nullableStringAdapter.toJson(writer, value_.siguiente)
        // Written as "final", matching options, so output reads back through fromJson into final_.
        writer.name("final")
        nullableFinalPasosDtoAdapter.toJson(writer, value_.final_)
        writer.endObject()
    }
}
