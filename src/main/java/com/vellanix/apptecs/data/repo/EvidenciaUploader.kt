package com.vellanix.apptecs.data.repo

import android.content.Context
import android.location.Location
import com.vellanix.apptecs.data.media.WatermarkHelper
import java.io.File
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Encola la subida de fotos de evidencia en segundo plano y publica su
 * avance en [enCurso] y [eventos].
 */
object EvidenciaUploader {
    private const val TAG = "EvidenciaUploader"

    // Turno para que las subidas vayan de una en una.
    private val turno = Mutex()
    /**
     * A plain monitor is used here because lanzar is not a suspend function and cannot take the
     * Mutex.
     */
    private val lock = Any()

    // Numero unico por trabajo: un mismo reporte puede tener varias subidas
    // en curso a la vez.
    private val contador = AtomicLong(0)
    data class Trabajo(
        val idReporte: Int, val campo: String,
        /** Id de la captura en disco; null = galeria. */
        val capturaId: String?, val n: Long,
    )
    private val _enCurso = MutableStateFlow<List<Trabajo>>(emptyList())
    val enCurso: StateFlow<List<Trabajo>> = _enCurso.asStateFlow()

    /** ¿Hay una subida de ESTA captura todavia en curso? */
    fun subiendo(capturaId: String): Boolean =
        _enCurso.value.any { it.capturaId == capturaId }

    enum class Estado { SUBIDA, EN_COLA, ERROR }
    data class Evento(
        val idReporte: Int,
        val campo: String,
        val estado: Estado,
        val mensaje: String? = null,
        val origen: WatermarkHelper.Origen,
        val loc: Location? = null,
    )

    @Volatile private var sinRedHasta = 0L

    /**
     * Up to 32 events can wait for slow collectors. With no collector they are lost, because
     * nothing is replayed.
     */
    private val _eventos = MutableSharedFlow<Evento>(extraBufferCapacity = 32)
    val eventos: SharedFlow<Evento> = _eventos.asSharedFlow()

    /**
     * Sube en segundo plano una foto tomada con la cámara. Idempotente por
     * captura: si ya hay un trabajo vivo o la captura ya no existe (terminó),
     * no lanza otro.
     */
    fun subirCaptura(
        context: Context, c: CapturasPendientes.Captura, recuperada: Boolean = false,
    ) = lanzar(
        context.applicationContext,
        c.idReporte, c.campo, c.archivo, WatermarkHelper.Origen.CAMARA,
        cap = c, recuperada = recuperada,
    )

    /**
     * Sube una foto ELEGIDA DE LA GALERÍA en segundo plano.
     */
    fun subirGaleria(context: Context, idReporte: Int, campo: String, file: File) =
        lanzar(context.applicationContext, idReporte, campo, file, WatermarkHelper.Origen.GALERIA, null, false)

    /** Registra el trabajo de forma sincrona (sin duplicar una captura ya en
     *  curso) y lanza la subida en segundo plano. */
    private fun lanzar(
        ctx: Context, idReporte: Int, campo: String, file: File,
        origen: WatermarkHelper.Origen,
        cap: CapturasPendientes.Captura?, recuperada: Boolean,
    ) {
        // The number is taken even when the call returns early below, so numbers can have gaps.
        // Only their uniqueness matters.
        val t = Trabajo(idReporte, campo, cap?.id, contador.incrementAndGet())
        // The duplicate check and the append run under one lock, so two calls for the same capture
        // cannot both register. The read-modify-write of _enCurso also needs the lock to avoid
        // losing a concurrent append.
        synchronized(lock) {
            if (cap != null) {
                if (cap.id in _enCurso.value.mapNotNull { it.capturaId }) return
                // La captura ya no existe en disco: no queda nada que subir.
                if (CapturasPendientes.leer(ctx, cap.id) == null) return
            }
            // The job is registered before the coroutine starts, so subiendo() returns true as
            // soon as lanzar returns.
            _enCurso.value = _enCurso.value + t
        }
        scope.launch {
            subirTrabajo(cap, ctx, file, origen, recuperada, campo, idReporte, t)
        }
    }

    /**
     * Sella la foto (una captura ya sellada conserva su GPS y no se vuelve a sellar), la sube con
     * sus partes GPS y publica el resultado. Si una subida quedó en la cola por falta de señal,
     * las siguientes van directo a la cola un rato sin volver a intentar la red.
     */
    private suspend fun subirTrabajo(
        cap: CapturasPendientes.Captura?, ctx: Context, file: File, origen: WatermarkHelper.Origen,
        recuperada: Boolean, campo: String, idReporte: Int, t: Trabajo,
    ) {
        try {
            turno.withLock {
                var loc: Location? = null
                val gps = if (cap?.sellada == true) cap.gps else {
                    loc = WatermarkHelper.stampConGps(ctx, file, origen, recuperada)
                    FotoGps.desde(origen == WatermarkHelper.Origen.CAMARA, loc).also { g ->
                        cap?.let { CapturasPendientes.guardar(ctx, it.copy(sellada = true, gps = g)) }
                    }
                }
                val r = EvidenciaRepository(ctx).uploadFoto(idReporte, campo, file, gps,
                    directoACola = System.currentTimeMillis() < sinRedHasta)
                r.onSuccess { s ->
                    if (s.enCola) sinRedHasta = System.currentTimeMillis() + 30_000L
                    // La copia ya está en el servidor o en la cola: la captura en disco sobra.
                    cap?.let { runCatching { file.delete() }; CapturasPendientes.borrar(ctx, it.id) }
                    _eventos.emit(Evento(idReporte, campo, if (s.enCola) Estado.EN_COLA else Estado.SUBIDA, origen = origen, loc = loc))
                }.onFailure { e ->
                    android.util.Log.w(TAG, "No se pudo subir $campo", e)
                    _eventos.emit(Evento(idReporte, campo, Estado.ERROR, mensajeDelServidor(e) ?: e.localizedMessage, origen, loc))
                }
            }
        } finally {
            synchronized(lock) { _enCurso.value = _enCurso.value - t }
        }
    }

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope and the other uploads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
