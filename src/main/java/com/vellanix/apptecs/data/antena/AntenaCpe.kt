package com.vellanix.apptecs.data.antena

import java.io.Closeable

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Capa de control de la antena (CPE) del cliente, una implementación por marca.
 */
interface AntenaCpe : Closeable {

    /** Marca de ESTA implementación. */
    val marca: MarcaCpe

    /** Estado en vivo de la conexión con el equipo. */
    val vivo: MutableStateFlow<Vivo?>

    /** Lee el modelo desde el equipo. */
    suspend fun info(): CpeInfo

    /** Ping desde el equipo (diagnóstico). */
    suspend fun ping(host: String, count: Int): Ping

    /** Solo lectura: estado general del equipo. */
    suspend fun salud(info: CpeInfo): Salud

    /** Solo lectura: estado del enlace. */
    suspend fun enlace(info: CpeInfo): Enlace

    /** Escanea las redes visibles; [onUpdate] recibe los resultados parciales. */
    @Throws(RosTrapException::class)
    suspend fun escanear(info: CpeInfo, onUpdate: (List<Red>) -> Unit): List<Red>

    /** Solo lectura: el estado 8888 del router. */
    suspend fun router8888(info: CpeInfo): Router8888

    /** Apunta el equipo al router [ipRouter] partiendo del [estado] leído. */
    suspend fun apuntar8888(info: CpeInfo, estado: Router8888, ipRouter: String)

    /**
     * Cambia SSID y PSK dejando un regreso automático PENDIENTE; [confirmar] deja el
     * cambio y [regresar] lo revierte de inmediato.
     */
    suspend fun aplicarSsidConRegreso(info: CpeInfo, ssid: String, psk: String): CambioPendiente

    /** Confirma el cambio pendiente. */
    suspend fun confirmar(c: CambioPendiente)

    /** Revierte el cambio pendiente. */
    suspend fun regresar(c: CambioPendiente)

    /**
     * Verificación tras un cambio de SSID: informa cada [Paso] por [onPaso] y da el
     * veredicto contra [ssidEsperado], con un tope de [timeoutSeg] segundos.
     */
    suspend fun verificar(
        info: CpeInfo,
        ssidEsperado: String?,
        onPaso: (Paso) -> Unit,
        timeoutSeg: Int = 120,
    ): Verificacion

    /** Tiempos en segundos del regreso automático y del escaneo. */
    val regresoSeg: Int
    /**
     * Each brand's implementation sets its own values. Because the interface is Closeable, whoever
     * creates one should close it, for example with use { }, once finished.
     */
    val escaneoSeg: Int
}
