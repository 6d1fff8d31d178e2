/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit builds the implementation at
 * runtime and resolves each relative path against the base URL it was built with. Most methods
 * return a DTO that the configured converter fills from the response body; those returning
 * ResponseBody pass the raw bytes to the caller, who must read and close them. Every method is a
 * suspend function with no shared state, so each call is one independent request. Several paths
 * are served by more than one method, told apart by HTTP verb or an op value.
 */
package com.vellanix.apptecs.data.api

import com.vellanix.apptecs.data.antena.AntenaCredDto
import com.vellanix.apptecs.data.api.dto.ApelarBonoResponse
import com.vellanix.apptecs.data.api.dto.AplicarClipBody
import com.vellanix.apptecs.data.api.dto.AplicarClipResponse
import com.vellanix.apptecs.data.api.dto.CajaDentroResponse
import com.vellanix.apptecs.data.api.dto.CajaFotoSubidaResponse
import com.vellanix.apptecs.data.api.dto.CajaFotosResponse
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import com.vellanix.apptecs.data.api.dto.CallesPaqueteInfo
import com.vellanix.apptecs.data.api.dto.CambiarEquipoResponse
import com.vellanix.apptecs.data.api.dto.CambiarNapBody
import com.vellanix.apptecs.data.api.dto.CambiarNapResponse
import com.vellanix.apptecs.data.api.dto.CanalInfo
import com.vellanix.apptecs.data.api.dto.CePasoBody
import com.vellanix.apptecs.data.api.dto.CePasoResponse
import com.vellanix.apptecs.data.api.dto.ComentarioPostResponse
import com.vellanix.apptecs.data.api.dto.ComentariosResponse
import com.vellanix.apptecs.data.api.dto.CorregirUbicacionBody
import com.vellanix.apptecs.data.api.dto.CorregirUbicacionResponse
import com.vellanix.apptecs.data.api.dto.DespegarBody
import com.vellanix.apptecs.data.api.dto.DespegarResponse
import com.vellanix.apptecs.data.api.dto.DiagConfigResponse
import com.vellanix.apptecs.data.api.dto.DiagDetectResponse
import com.vellanix.apptecs.data.api.dto.DiagnosticoResponse
import com.vellanix.apptecs.data.api.dto.EvidenciaResponse
import com.vellanix.apptecs.data.api.dto.EvidenciaUploadResponse
import com.vellanix.apptecs.data.api.dto.FcmSubscribeBody
import com.vellanix.apptecs.data.api.dto.FcmSubscribeResponse
import com.vellanix.apptecs.data.api.dto.FirmaUploadResponse
import com.vellanix.apptecs.data.api.dto.GpsBatchBody
import com.vellanix.apptecs.data.api.dto.GpsBatchResponse
import com.vellanix.apptecs.data.api.dto.GuardarRutaFoBody
import com.vellanix.apptecs.data.api.dto.GuardarRutaFoResponse
import com.vellanix.apptecs.data.api.dto.IncidenciaDetalleResponse
import com.vellanix.apptecs.data.api.dto.IncidenciaPostResponse
import com.vellanix.apptecs.data.api.dto.IncidenciasListaResponse
import com.vellanix.apptecs.data.api.dto.IniciarRutaBody
import com.vellanix.apptecs.data.api.dto.IniciarRutaResponse
import com.vellanix.apptecs.data.api.dto.InstalacionOkResponse
import com.vellanix.apptecs.data.api.dto.LlamarAudioBody
import com.vellanix.apptecs.data.api.dto.LlamarAudioResponse
import com.vellanix.apptecs.data.api.dto.LlamarBridgeBody
import com.vellanix.apptecs.data.api.dto.LlamarBridgeResponse
import com.vellanix.apptecs.data.api.dto.LlegueBody
import com.vellanix.apptecs.data.api.dto.LlegueResponse
import com.vellanix.apptecs.data.api.dto.LoginRequest
import com.vellanix.apptecs.data.api.dto.LoginResponse
import com.vellanix.apptecs.data.api.dto.MapaRedResponse
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.data.api.dto.MiCajaResponse
import com.vellanix.apptecs.data.api.dto.MiDiaResponse
import com.vellanix.apptecs.data.api.dto.MiKitResponse
import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.MisNumerosResponse
import com.vellanix.apptecs.data.api.dto.MisRecursosResponse
import com.vellanix.apptecs.data.api.dto.MonitorResponse
import com.vellanix.apptecs.data.api.dto.OtdrResponse
import com.vellanix.apptecs.data.api.dto.PagosClipResponse
import com.vellanix.apptecs.data.api.dto.PagosServicioResponse
import com.vellanix.apptecs.data.api.dto.PasosResponse
import com.vellanix.apptecs.data.api.dto.PrestamosResponse
import com.vellanix.apptecs.data.api.dto.ProximidadBody
import com.vellanix.apptecs.data.api.dto.ProximidadResponse
import com.vellanix.apptecs.data.api.dto.RadarDetalleResponse
import com.vellanix.apptecs.data.api.dto.RadarResponse
import com.vellanix.apptecs.data.api.dto.RadarSolicitarBajaBody
import com.vellanix.apptecs.data.api.dto.RadarSolicitarBajaResponse
import com.vellanix.apptecs.data.api.dto.RecoverGenericResponse
import com.vellanix.apptecs.data.api.dto.RecoverRequestBody
import com.vellanix.apptecs.data.api.dto.RecoverSetBody
import com.vellanix.apptecs.data.api.dto.RecoverVerifyBody
import com.vellanix.apptecs.data.api.dto.RecoverVerifyResponse
import com.vellanix.apptecs.data.api.dto.RecuperarEquipoBody
import com.vellanix.apptecs.data.api.dto.RecuperarEquipoResponse
import com.vellanix.apptecs.data.api.dto.ReportesCerradosResponse
import com.vellanix.apptecs.data.api.dto.ServicioInfoResponse
import com.vellanix.apptecs.data.api.dto.SitioRacksResponse
import com.vellanix.apptecs.data.api.dto.SolicitarCorteBody
import com.vellanix.apptecs.data.api.dto.SolicitarCorteResponse
import com.vellanix.apptecs.data.api.dto.TelefonoBody
import com.vellanix.apptecs.data.api.dto.TelefonoResponse
import com.vellanix.apptecs.data.api.dto.TelefonoUpdateResponse
import com.vellanix.apptecs.data.api.dto.UbicacionConfirmarBody
import com.vellanix.apptecs.data.api.dto.UbicacionConfirmarResponse
import com.vellanix.apptecs.data.api.dto.UiFlagsResponse
import com.vellanix.apptecs.data.api.dto.VehiculoResponse
import com.vellanix.apptecs.data.api.dto.VersionInfo

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * With a body-typed suspend return, Retrofit throws HttpException for any non-2xx status and
 * IOException for network failures, so callers must catch both rather than test for null. Kotlin
 * default arguments apply only at Kotlin call sites; Retrofit still sends every parameter whose
 * value is non-null.
 */
interface ApiService {
    /**
     * The LoginRequest is serialized by the converter factory the Retrofit instance was built
     * with, and LoginResponse is parsed the same way.
     */
    @POST("apptecs/api/login.php")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * Returns the unparsed body, so the caller does its own decoding and must close the
     * ResponseBody to release the connection.
     */
    @GET("apptecs/api/reportes.php")
    suspend fun reportesRaw(): okhttp3.ResponseBody

    @GET("apptecs/api/servicio_info.php")
    suspend fun servicioInfo(
        @Query("id_servicio") idServicio: Int
    ): ServicioInfoResponse

    @GET("apptecs/api/monitor.php")
    suspend fun monitorServicio(
        @Query("id_servicio") idServicio: Int
    ): MonitorResponse

    @GET("apptecs/api/diagnostico.php")
    suspend fun diagnosticoFull(
        @Query("id_servicio") idServicio: Int
    ): DiagnosticoResponse

    @GET("apptecs/api/reportes_servicio.php")
    suspend fun reportesCerradosServicio(
        @Query("id_servicio") idServicio: Int,
        @Query("actual") idReporteActual: Int
    ): ReportesCerradosResponse

    @GET("apptecs/api/mapa_servicio.php")
    suspend fun mapaServicio(
        @Query("id_servicio") idServicio: Int
    ): MapaResponse

    @GET("apptecs/api/mapa_red.php")
    suspend fun mapaRed(
        @Query("v") v: String? = null
    ): MapaRedResponse

    @GET("apptecs/api/radar.php")
    suspend fun radar(
        @Query("lat") lat: Double,
        @Query("lon") lon: Double,
        @Query("radio_km") radioKm: Double = 3.0,
        @Query("estado") estado: String = "todos"
    ): RadarResponse

    @GET("apptecs/api/radar_detalle.php")
    suspend fun radarDetalle(
        @Query("id_servicio") idServicio: Int
    ): RadarDetalleResponse

    /**
     * The same nullable-header rule applies to every method with idemKey: a null key omits
     * X-Idempotency-Key from the request instead of sending an empty value.
     */
    @POST("apptecs/api/radar_solicitar_baja.php")
    suspend fun radarSolicitarBaja(
        @Body body: RadarSolicitarBajaBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): RadarSolicitarBajaResponse

    @GET("apptecs/api/antena.php?op=cred")
    suspend fun antenaCred(): AntenaCredDto

    @GET("apptecs/api/antena.php?op=catalogo")
    suspend fun antenaCatalogo(): ResponseBody

    @GET("apptecs/api/antena.php?op=servicio")
    suspend fun antenaServicio(
        @Query("id_servicio") idServicio: Int
    ): ResponseBody

    /**
     * The caller builds the RequestBody, so its content type and encoding pass through unchanged.
     * The raw ResponseBody must be closed by the caller.
     */
    @POST("apptecs/api/antena.php?op=survey")
    suspend fun antenaSurvey(
        @Body body: okhttp3.RequestBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): ResponseBody

    @POST("apptecs/api/antena.php?op=evento")
    suspend fun antenaEvento(
        @Body body: okhttp3.RequestBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): ResponseBody

    @POST("apptecs/api/iniciar_ruta.php")
    suspend fun iniciarRuta(
        @Body body: IniciarRutaBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): IniciarRutaResponse

    @GET("apptecs/api/mi_dia.php")
    suspend fun miDia(): MiDiaResponse

    /**
     * Only caja, cable and hilo are always present. Each of sentido, d and lambda is dropped from
     * the query string when null, so otdr(5, 2, 7) asks for caja=5&cable=2&hilo=7 and nothing
     * more.
     */
    @GET("apptecs/api/otdr.php")
    suspend fun otdr(
        @Query("caja") caja: Int,
        @Query("cable") cable: Int,
        @Query("hilo") hilo: Int,
        @Query("sentido") sentido: Int? = null,
        @Query("d") d: Double? = null,
        @Query("lambda") lambda: Int? = null
    ): OtdrResponse

    @GET("apptecs/api/mis_recursos.php")
    suspend fun misRecursos(): MisRecursosResponse

    @GET("apptecs/api/mis_prestamos.php")
    suspend fun misPrestamos(): PrestamosResponse

    @GET("apptecs/api/vehiculo.php")
    suspend fun vehiculo(): VehiculoResponse

    @GET("apptecs/api/pasos.php")
    suspend fun pasos(
        @Query("id_reporte") idReporte: Int
    ): PasosResponse

    @POST("apptecs/api/ce_paso.php")
    suspend fun cePaso(
        @Body body: CePasoBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): CePasoResponse

    @POST("apptecs/api/solicitar_corte.php")
    suspend fun solicitarCorte(
        @Body body: SolicitarCorteBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): SolicitarCorteResponse

    @Multipart
    @POST("apptecs/api/cambiar_equipo.php")
    suspend fun cambiarEquipo(
        @retrofit2.http.PartMap campos: Map<String, @JvmSuppressWildcards okhttp3.RequestBody>,
        @retrofit2.http.Part foto: MultipartBody.Part,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): CambiarEquipoResponse

    @POST("apptecs/api/recuperar_equipo.php")
    suspend fun recuperarEquipo(
        @Body body: RecuperarEquipoBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): RecuperarEquipoResponse

    @POST("apptecs/api/llamar_cliente_bridge.php")
    suspend fun llamarBridge(@Body body: LlamarBridgeBody): LlamarBridgeResponse

    @POST("apptecs/api/llamar_cliente_audio.php")
    suspend fun llamarAudio(@Body body: LlamarAudioBody): LlamarAudioResponse

    @POST("apptecs/api/ubicacion_confirmar.php")
    suspend fun ubicacionConfirmar(@Body body: UbicacionConfirmarBody): UbicacionConfirmarResponse

    @POST("apptecs/api/despegar.php")
    suspend fun despegarReporte(
        @Body body: DespegarBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): DespegarResponse

    @POST("apptecs/api/corregir_ubicacion.php")
    suspend fun corregirUbicacion(
        @Body body: CorregirUbicacionBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): CorregirUbicacionResponse

    @POST("apptecs/api/cambiar_nap.php")
    suspend fun cambiarNap(
        @Body body: CambiarNapBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): CambiarNapResponse

    /**
     * lat, lon and prec are optional as a group. Any null one is left out of the query, so the
     * request can carry just id or any mix of the three.
     */
    @GET("apptecs/api/caja_vivo.php")
    suspend fun cajaVivo(
        @Query("id") id: Int,
        @Query("lat") lat: Double? = null,
        @Query("lon") lon: Double? = null,
        @Query("prec") prec: Float? = null
    ): CajaVivoResponse

    @GET("apptecs/api/caja_dentro.php")
    suspend fun cajaDentro(
        @Query("id") id: Int
    ): CajaDentroResponse

    @GET("apptecs/api/sitio_racks.php")
    suspend fun sitioRacks(
        @Query("id") id: Int
    ): SitioRacksResponse

    /**
     * The parameter order matters for positional calls, because idemKey sits between the required
     * parts and the optional ones. Callers that pass lat, lon, precision_m or origen should use
     * named arguments. Null optional parts are not added to the multipart body.
     */
    @retrofit2.http.Multipart
    @POST("apptecs/api/caja_fotos.php")
    suspend fun postCajaFoto(
        @retrofit2.http.Part("id") id: okhttp3.RequestBody,
        @retrofit2.http.Part foto: MultipartBody.Part,
        @Header("X-Idempotency-Key") idemKey: String? = null,
        @retrofit2.http.Part("lat") lat: okhttp3.RequestBody? = null,
        @retrofit2.http.Part("lon") lon: okhttp3.RequestBody? = null,
        @retrofit2.http.Part("precision_m") precisionM: okhttp3.RequestBody? = null,
        @retrofit2.http.Part("origen") origen: okhttp3.RequestBody? = null
    ): CajaFotoSubidaResponse

    @GET("apptecs/api/caja_fotos.php")
    suspend fun cajaFotos(
        @Query("id") id: Int
    ): CajaFotosResponse

    @GET("apptecs/api/comentarios.php")
    suspend fun getComentarios(
        @Query("id_reporte") idReporte: Int
    ): ComentariosResponse

    /**
     * foto is nullable, so a comment can be posted without an image; when it is null, Retrofit
     * adds no file part and only id_reporte and comentario are sent.
     */
    @Multipart
    @POST("apptecs/api/comentarios.php")
    suspend fun postComentario(
        @Part("id_reporte") idReporte: RequestBody,
        @Part("comentario") comentario: RequestBody,
        @Part foto: MultipartBody.Part?,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): ComentarioPostResponse

    @GET("apptecs/api/evidencia.php")
    suspend fun getEvidencia(
        @Query("id_reporte") idReporte: Int
    ): EvidenciaResponse

    /**
     * Only id_reporte, campo and foto are required. The eight trailing GPS-related parts are each
     * sent only when non-null, so a call with defaults posts three parts. The server receives
     * whatever text the caller put into each RequestBody.
     */
    @Multipart
    @POST("apptecs/api/evidencia.php")
    suspend fun postEvidencia(
        @Part("id_reporte") idReporte: RequestBody,
        @Part("campo") campo: RequestBody,
        @Part foto: MultipartBody.Part,
        @Header("X-Idempotency-Key") idemKey: String? = null,
        @Part("lat") lat: RequestBody? = null,
        @Part("lon") lon: RequestBody? = null,
        @Part("precision_m") precisionM: RequestBody? = null,
        @Part("gps_ts") gpsTs: RequestBody? = null,
        @Part("origen") origen: RequestBody? = null,
        @Part("gps_simulado") gpsSimulado: RequestBody? = null,
        @Part("gps_previo") gpsPrevio: RequestBody? = null,
        @Part("gps_previo_s") gpsPrevioS: RequestBody? = null
    ): EvidenciaUploadResponse

    @Multipart
    @POST("apptecs/api/firma.php")
    suspend fun postFirma(
        @Part("id_reporte") idReporte: RequestBody,
        @Part firma: MultipartBody.Part,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): FirmaUploadResponse

    /**
     * op is always sent, with lista as the default, which is what separates this GET from
     * getIncidenciaDetalle on the same path.
     */
    @GET("apptecs/api/incidencias.php")
    suspend fun getIncidencias(
        @Query("op") op: String = "lista"
    ): IncidenciasListaResponse

    /**
     * id comes first and op defaults to detalle, so a call with one argument yields
     * incidencias.php?id=N&op=detalle.
     */
    @GET("apptecs/api/incidencias.php")
    suspend fun getIncidenciaDetalle(
        @Query("id") id: Int,
        @Query("op") op: String = "detalle"
    ): IncidenciaDetalleResponse

    /**
     * The create, comment and edit calls share one endpoint and are told apart by the op part the
     * caller supplies. Each element of fotos becomes its own part, and an empty list adds none.
     * The text parts keep the request non-empty even with no photos.
     */
    @Multipart
    @POST("apptecs/api/incidencias.php")
    suspend fun postIncidenciaCrear(
        @Part("op") op: RequestBody,
        @Part("titulo") titulo: RequestBody,
        @Part("severidad") severidad: RequestBody,
        @Part("descripcion") descripcion: RequestBody,
        @Part fotos: List<@JvmSuppressWildcards MultipartBody.Part>,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): IncidenciaPostResponse

    @Multipart
    @POST("apptecs/api/incidencias.php")
    suspend fun postIncidenciaComentar(
        @Part("op") op: RequestBody,
        @Part("incidencia_id") incidenciaId: RequestBody,
        @Part("tipo") tipo: RequestBody,
        @Part("texto") texto: RequestBody,
        @Part fotos: List<@JvmSuppressWildcards MultipartBody.Part>,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): IncidenciaPostResponse

    /**
     * Unlike the create and comment calls, this one takes no idemKey, so the request never carries
     * the idempotency header. fotos_conservar and the new fotos are sent together in the one
     * request.
     */
    @Multipart
    @POST("apptecs/api/incidencias.php")
    suspend fun postIncidenciaEditar(
        @Part("op") op: RequestBody,
        @Part("comentario_id") comentarioId: RequestBody,
        @Part("tipo") tipo: RequestBody,
        @Part("texto") texto: RequestBody,
        @Part("fotos_conservar") fotosConservar: RequestBody,
        @Part fotos: List<@JvmSuppressWildcards MultipartBody.Part>
    ): IncidenciaPostResponse

    @POST("apptecs/api/responder_proximidad.php")
    suspend fun responderProximidad(@Body body: ProximidadBody): ProximidadResponse

    @POST("apptecs/api/gps.php")
    suspend fun sendGpsBatch(@Body body: GpsBatchBody): GpsBatchResponse

    @POST("apptecs/api/guardar_ruta_fo.php")
    suspend fun guardarRutaFo(
        @Body body: GuardarRutaFoBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): GuardarRutaFoResponse

    @POST("apptecs/api/llegue.php")
    suspend fun llegue(
        @Body body: LlegueBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): LlegueResponse

    @POST("apptecs/api/pagos_clip.php")
    suspend fun aplicarClip(
        @Body body: AplicarClipBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): AplicarClipResponse

    @GET("apptecs/api/pagos_clip.php")
    suspend fun pagosClip(): PagosClipResponse

    @GET("apptecs/api/mi_caja.php")
    suspend fun miCaja(): MiCajaResponse

    @GET("apptecs/api/mis_numeros.php")
    suspend fun misNumeros(): MisNumerosResponse

    @GET("apptecs/api/mis_bonos.php")
    suspend fun misBonos(
        @Query("fecha") fecha: String? = null
    ): MisBonosResponse

    /**
     * Shares its path with the misBonos GET and goes out as a multipart POST. The tipo part is
     * listed after the photo list, so positional calls must pass it last.
     */
    @Multipart
    @POST("apptecs/api/mis_bonos.php")
    suspend fun apelarBono(
        @Part("action") action: okhttp3.RequestBody,
        @Part("id_reporte") idReporte: okhttp3.RequestBody,
        @Part("motivo") motivo: okhttp3.RequestBody,
        @Part("explicacion") explicacion: okhttp3.RequestBody,
        @Part fotos: List<@JvmSuppressWildcards MultipartBody.Part>,
        @Part("tipo") tipo: okhttp3.RequestBody
    ): ApelarBonoResponse

    @GET("apptecs/api/mi_telefono.php")
    suspend fun miTelefono(): TelefonoResponse

    @POST("apptecs/api/mi_telefono.php")
    suspend fun actualizarTelefono(
        @Body body: TelefonoBody,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): TelefonoUpdateResponse

    @GET("apptecs/api/mi_kit.php")
    suspend fun miKit(): MiKitResponse

    @GET("apptecs/api/mi_kit.php")
    @retrofit2.http.Streaming
    suspend fun actaPdf(
        @Query("pdf") idActa: Int
    ): okhttp3.ResponseBody

    @GET("apptecs/api/pagos_servicio.php")
    suspend fun pagosServicio(
        @Query("id_servicio") idServicio: Int
    ): PagosServicioResponse

    @GET("apptecs/api/calles_paquete.php")
    suspend fun callesPaquete(): CallesPaqueteInfo

    @FormUrlEncoded
    @POST("apptecs/api/set_etiqueta.php")
    suspend fun setEtiqueta(
        @Field("idservicio") idServicio: Int,
        @Field("etiqueta") etiqueta: Int,
        @Header("X-Idempotency-Key") idemKey: String? = null
    ): InstalacionOkResponse

    /**
     * es_id_equipo is always sent, as 1 unless the caller passes another value. Because it comes
     * after idemKey, overriding it without setting a key needs a named argument.
     */
    @FormUrlEncoded
    @POST("apptecs/api/asignar_equipo.php")
    suspend fun asignarEquipo(
        @Field("idequipo") idEquipo: Int,
        @Field("idservicio") idServicio: Int,
        @Header("X-Idempotency-Key") idemKey: String? = null,
        @Field("es_id_equipo") esIdEquipo: Int = 1
    ): InstalacionOkResponse

    @GET("apk/version.json")
    suspend fun fetchVersionInfo(): VersionInfo

    /**
     * The channel string is URL-encoded and substituted into the file name, so channel "beta"
     * fetches apk/version-beta.json. Because this path and the two beside it have no apptecs
     * prefix, they resolve against the base URL to a separate directory from the API calls.
     */
    @GET("apk/version-{channel}.json")
    suspend fun fetchVersionInfoChannel(@Path("channel") channel: String): VersionInfo

    @GET("apk/prueba/version.json")
    suspend fun fetchVersionInfoPrueba(): VersionInfo

    @GET("apptecs/api/update_canal.php")
    suspend fun updateCanal(): CanalInfo

    @POST("apptecs/api/fcm_subscribe.php")
    suspend fun fcmSubscribe(@Body body: FcmSubscribeBody): FcmSubscribeResponse

    @GET("apptecs/api/ui.php")
    suspend fun uiFlags(): UiFlagsResponse

    @GET("apptecs/api/diag_config.php")
    suspend fun getDiagConfig(): DiagConfigResponse

    @GET("apptecs/api/diag_detect.php")
    suspend fun diagDetectIp(
        @Query("ip") ip: String
    ): DiagDetectResponse

    @GET("apptecs/api/diag_detect.php")
    suspend fun diagDetectServicio(
        @Query("no_servicio") noServicio: String
    ): DiagDetectResponse

    @GET
    suspend fun getMyIp(
        @retrofit2.http.Url url: String = "https://speedtest.isp.example/getIP.php"
    ): okhttp3.ResponseBody

    /**
     * recoverRequest, recoverVerify and recoverSet post JSON bodies and send no idempotency
     * header. Their DTOs are shaped by the converter in the same way as every other body-typed
     * call.
     */
    @POST("apptecs/api/recover_request.php")
    suspend fun recoverRequest(@Body body: RecoverRequestBody): RecoverGenericResponse

    @POST("apptecs/api/recover_verify.php")
    suspend fun recoverVerify(@Body body: RecoverVerifyBody): RecoverVerifyResponse

    @POST("apptecs/api/recover_set.php")
    suspend fun recoverSet(@Body body: RecoverSetBody): RecoverGenericResponse
}
