package com.vellanix.apptecs.data.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.location.Geocoder
import android.location.Location
import android.media.ExifInterface
import android.os.Bundle
import android.util.Log

import com.vellanix.apptecs.R
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.location.GpsCamara
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.data.location.esSimulada
import com.vellanix.apptecs.data.location.previaSeg

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Sella las fotos de EVIDENCIA antes de subirlas. La marca se quema en los PIXELES
 * (no es metadata editable):
 *  - Tomada con cámara: fecha (la del sellado), coordenadas (~6 dec) + precisión,
 *    dirección aproximada (geocodificación inversa, best-effort) y nombre del técnico.
 *  - Galería:           fecha (EXIF o la del archivo), la leyenda "Cargada de galería" y el técnico.
 * Fondo semitransparente sólo tras el texto. El archivo se re-encodea a JPEG ≤1920px.
 *
 * Reglas de ubicación:
 *  - Galería: no se pide ubicación y no se estampa GPS.
 *  - Cámara: reciente exacto -> 1.er fix fresco -> ÚLTIMA CONOCIDA (marcada como
 *    "Ubicación de hace X min" + precisión); si tampoco hay, leyenda sin GPS.
 *  - Foto recuperada: no se usa ninguna ubicación: siempre "sin GPS" y la FECHA
 *    es la del archivo (lastModified), no la del envío diferido.
 */
object WatermarkHelper {

    private const val TAG = "WatermarkHelper"
    private const val MAX_LADO_PX = 1920
    private const val CALIDAD_JPEG = 85

    private val geocoderScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Origen de la foto: define qué datos de ubicación se estampan. */
    enum class Origen { CAMARA, GALERIA }

    /** Atajo: estampa y devuelve el mismo archivo. */
    suspend fun stamp(
        context: Context,
        file: File,
        origen: Origen
    ): File {
        // The location is discarded here. Callers that need it use stampConGps.
        stampConGps(context, file, origen)
        return file
    }

    /**
     * Estampa la foto y DEVUELVE la ubicación de captura (mejor o última
     * conocida, marcada con extra "vellanix_previa_s") o null si no hubo ninguna.
     * También es null si el origen no es cámara o la foto es [recuperada]
     * (se estampa fecha del archivo y nota de recuperación, SIN ubicación).
     */
    suspend fun stampConGps(
        context: Context,
        file: File,
        origen: Origen,
        recuperada: Boolean = false
    ): Location? = withContext(Dispatchers.IO) {
        var loc: Location? = null
        var simulada = false
        var previa: Long? = null
        // Gallery and recovered photos never ask for a location, so they always return null.
        if (origen == Origen.CAMARA && !recuperada) {
            loc = ubicacionDeCaptura(context)
            // Una ubicación simulada no se estampa ni se marca como previa.
            simulada = loc?.let { esSimulada(it) } == true
            previa = if (!simulada && loc != null) previaSeg(loc) else null
        }
        // When simulated, null is passed so the coordinates are never drawn, while notaSinGps
        // explains why. A stamping failure is only logged, and the file is uploaded as it was.
        runCatching { stampInterno(context, file, origen, if (simulada) null else loc, recuperada, simulada, previa) }
            .onFailure { Log.w(TAG, "No se pudo sellar ${file.name}, se sube sin marca", it) }
        // The location found is returned even when the stamp failed.
        loc
    }

    /**
     * Mejor ubicación para una captura de cámara. Prioridad:
     * 1) GPS continuo de hace ≤60 s con precisión ≤30 m;
     * 2) si no, la más precisa entre el continuo y un fix fresco (hasta 6 s);
     * 3) la última conocida (≤5 min, ≤100 m), marcada como previa.
     * Null = no hay nada útil.
     */
    internal suspend fun ubicacionDeCaptura(context: Context): Location? {
        var mejor = GpsCamara.reciente(maxAgeMs = 60_000)
        // Si el continuo no tiene punto propio o anda flojo (>30 m), se pide un fix fresco puntual.
        // Si sale una posición más precisa, se usa; si no, se queda el continuo.
        if (mejor == null || !mejor.hasAccuracy() || mejor.accuracy > 30f) {
            val fresca = runCatching { withTimeoutOrNull(6_000) { LocationOneShot.fetch(context) } }.getOrNull()
            // Re-read the continuous fix after the wait of up to 6 s, since it may have produced a
            // better point in the meantime.
            mejor = masPreciso(mejor, GpsCamara.reciente(maxAgeMs = 60_000))
            // This is compared last so that on an accuracy tie the fresh fix wins, because
            // masPreciso prefers its second argument.
            mejor = masPreciso(mejor, fresca)
        }
        if (mejor != null) return mejor
        // Sin puntos frescos: la más reciente entre el continuo y la última conocida del
        // teléfono, ambas de hace ≤5 min y con precisión ≤100 m. Si no hay ninguna, no se
        // estampa GPS (null = sin GPS).
        val previa = runCatching {
            withTimeoutOrNull(3_000) { LocationOneShot.ultimaConocida(context, maxAgeMs = 300_000) }
        }.getOrNull()
        val ultimaReal = listOfNotNull(GpsCamara.reciente(maxAgeMs = 300_000), previa)
            .filter { it.hasAccuracy() && it.accuracy <= 100f }   // filtro compartido (un solo criterio)
            .maxByOrNull { it.elapsedRealtimeNanos }              // la más reciente de las dos
        if (ultimaReal == null) return null                       // sin GPS real dentro de 5 min → sin GPS
        // Without a known age the point can't be labelled as previous, so no GPS is stamped.
        val previaSegCarga = LocationOneShot.edadMs(ultimaReal)?.let { it / 1000 } ?: return null
        return runCatching {
            Location(ultimaReal).apply {
                // This is a copy, so the extra never touches the Location held by GpsCamara or the
                // one-shot source. The age is stored in seconds.
                extras = (extras ?: Bundle()).apply { putLong("vellanix_previa_s", previaSegCarga) }
            }
        }.getOrNull()
    }

    /** La más precisa de dos ubicaciones. */
    private fun masPreciso(a: Location?, b: Location?): Location? {
        if (a == null) return b
        if (b == null) return a
        val pa = if (a.hasAccuracy()) a.accuracy else Float.MAX_VALUE
        val pb = if (b.hasAccuracy()) b.accuracy else Float.MAX_VALUE
        // A missing accuracy ranks as worst, and on a tie b is returned.
        return if (pb <= pa) b else a
    }

    internal suspend fun stampInterno(
        context: Context,
        file: File,
        origen: Origen,
        loc: Location?,
        recuperada: Boolean,
        simulada: Boolean = false,
        previaSeg: Long? = null
    ) {
        // Solo se resuelve la dirección legible si la ubicación es en vivo; con una ubicación
        // previa la franja marca "Ubicación de hace X min" y omite la dirección.
        val direccion = if (previaSeg != null) null else loc?.let { resolverDireccion(context, it) }
        val original = decodificarEscalado(file) ?: return
        val correcta = aplicarOrientacionExif(file, original)
        // Canvas needs a mutable bitmap, so the rotated one is copied as ARGB_8888.
        val mutable = correcta.copy(Bitmap.Config.ARGB_8888, true)
            ?: return
        if (mutable !== correcta) correcta.recycle()

        // Estampar la fecha real de la foto. Una recuperada usa la de su archivo
        // (lastModified), no la del envío.
        val fechaFoto = when {
            // A recovered photo is dated by lastModified, so a delayed upload doesn't move its
            // date.
            recuperada -> Date(file.lastModified())
            // For camera photos the sealing time is used as the capture time.
            origen == Origen.CAMARA -> Date()
            else -> fechaExifOArchivo(file)
        }
        // An empty name makes construirLineas leave out the technician line.
        val tecnico = TokenStore(context).nombre?.trim().orEmpty()
        dibujarSello(context, mutable, origen, loc, direccion, fechaFoto, tecnico,
            when {
                recuperada -> "Foto recuperada: sin GPS"
                simulada -> "Ubicación simulada en el teléfono: sin GPS"
                else -> "Sin señal GPS al capturar"
            },
            previaSeg)

        // This overwrites the original in place. The encoded JPEG carries no EXIF, so the rotation
        // has to already be in the pixels, and a failure before this point leaves the file
        // untouched.
        FileOutputStream(file).use { out ->
            mutable.compress(Bitmap.CompressFormat.JPEG, CALIDAD_JPEG, out)
        }
        mutable.recycle()
    }

    /** Decodifica reduciendo la muestra al mínimo necesario para acotar la memoria. */
    private fun decodificarEscalado(file: File): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, bounds)
        // Non-image or unreadable files give zero bounds. stampInterno then returns without
        // rewriting the file.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var muestra = 1
        var ancho = bounds.outWidth
        var alto = bounds.outHeight
        // For example, 4000x3000 stops at sample 2 (about 2000x1500), since 1000 < 1920. The
        // explicit scaling below then brings it to 1920x1440.
        while (max(ancho, alto) / 2 >= MAX_LADO_PX) {
            ancho /= 2
            alto /= 2
            muestra *= 2
        }
        val opts = BitmapFactory.Options().apply {
            inSampleSize = muestra
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        val decodificada = BitmapFactory.decodeFile(file.absolutePath, opts) ?: return null

        // ESCALADO EXPLÍCITO: no dependemos solo de inSampleSize (potencias de 2, a veces
        // deja el lado mayor por encima del tope); forzamos el máximo de 1920 px.
        val lado = max(decodificada.width, decodificada.height)
        // inSampleSize only halves, so a side up to just under 3840 can remain after sampling.
        if (lado <= MAX_LADO_PX) return decodificada  // ya está dentro del tope
        val factor = MAX_LADO_PX.toFloat() / lado
        val redimensionada = Bitmap.createScaledBitmap(
            decodificada,
            (decodificada.width * factor).toInt(),
            (decodificada.height * factor).toInt(),
            true
        )
        if (redimensionada !== decodificada) decodificada.recycle()
        return redimensionada
    }

    /** Rota el bitmap según la orientación EXIF para que quede vertical. */
    private fun aplicarOrientacionExif(file: File, bmp: Bitmap): Bitmap {
        val grados = runCatching {
            val exif = ExifInterface(file.absolutePath)
            when (exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        }.getOrDefault(0f)
        // Unreadable EXIF, or mirrored orientations, fall back to no rotation.
        if (grados == 0f) return bmp
        val m = Matrix().apply { postRotate(grados) }
        val rotada = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, m, true)
        if (rotada !== bmp) bmp.recycle()
        return rotada
    }

    /** Lee la fecha original de la foto desde EXIF; si falta, usa la del archivo. */
    private fun fechaExifOArchivo(file: File): Date? {
        // If EXIF can't be read, the date is null and the date line is left off the stamp.
        return runCatching {
            val raw = ExifInterface(file.absolutePath).getAttribute(ExifInterface.TAG_DATETIME)
            if (raw.isNullOrBlank()) {
                Date(file.lastModified())
            } else {
                // This is the EXIF "yyyy:MM:dd HH:mm:ss" layout. If parsing returns null, the file
                // date is used instead.
                SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(raw)
                    ?: Date(file.lastModified())
            }
        }.getOrNull()
    }

    /** Geocodificación inversa best-effort en background con timeout. */
    private suspend fun resolverDireccion(context: Context, loc: Location): String? {
        // This runs in its own scope so the timeout only abandons the await. The blocking geocoder
        // call may keep running, and SupervisorJob keeps one failure from cancelling later
        // lookups.
        val deferred = geocoderScope.async {
            runCatching {
                @Suppress("DEPRECATION")
                val lista = Geocoder(context.applicationContext, Locale("es", "MX"))
                    .getFromLocation(loc.latitude, loc.longitude, 1)
                val a = lista?.firstOrNull() ?: return@runCatching null
                // subLocality is preferred over locality, and distinct drops repeats such as a
                // locality equal to adminArea.
                listOf(a.thoroughfare, a.subLocality ?: a.locality, a.adminArea)
                    .filterNotNull().distinct().joinToString(", ")
                    .takeIf { it.isNotBlank() }
            }.getOrNull()
        }
        // Returns null on timeout, and the stamp then goes without an address.
        return withTimeoutOrNull(3_000) { deferred.await() }
    }

    /** Dibuja el sello en la esquina inferior derecha sobre un fondo semitransparente. */
    private fun dibujarSello(
        context: Context,
        bitmap: Bitmap,
        origen: Origen,
        loc: Location?,
        direccion: String?,
        fechaFoto: Date?,
        tecnico: String,
        notaSinGps: String,
        previaSeg: Long? = null
    ) {
        val canvas = Canvas(bitmap)
        val w = bitmap.width
        val h = bitmap.height

        val lado = min(w, h)
        val margen = lado * 0.03f

        // 1) Logo de la app, pequeño en la esquina superior derecha.
        dibujarLogo(context, canvas, w, lado, margen)

        // 2) Texto del sello (abajo), con sombra propia.
        val lineas = construirLineas(origen, loc, direccion, fechaFoto, tecnico, notaSinGps, previaSeg)
        if (lineas.isEmpty()) return
        // Sizes scale with the short side. For example, at 1920x1440 the margin is 43.2 px, the
        // text 50.4 px and the line height 68 px.
        val tamTexto = lado * 0.035f
        val pinturaTexto = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = tamTexto
            isFakeBoldText = true
            setShadowLayer(tamTexto * 0.18f, 0f, tamTexto * 0.06f, Color.argb(230, 0, 0, 0))
        }
        val interlineado = 1.35f * tamTexto
        val altoTexto = interlineado * lineas.size
        val anchoTexto = lineas.maxOf { pinturaTexto.measureText(it) }

        val pinturaFondo = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(120, 0, 0, 0) }
        val padFondo = tamTexto * 0.45f
        val derecha = w - margen
        val abajo = h - margen
        val inicioY = abajo - altoTexto
        // The padding is a full pad on the left and top and half a pad on the right and bottom,
        // tucked against the corner margin.
        canvas.drawRoundRect(
            RectF(derecha - anchoTexto - padFondo, inicioY - padFondo, derecha + padFondo * 0.5f, abajo + padFondo * 0.5f),
            padFondo * 0.5f, padFondo * 0.5f, pinturaFondo
        )

        // drawText uses the baseline, so the first line sits one text size below the top of the
        // block. Each line is right-aligned to derecha.
        var y = inicioY + tamTexto
        for (linea in lineas) {
            val x = derecha - pinturaTexto.measureText(linea)
            canvas.drawText(linea, x, y, pinturaTexto)
            y += interlineado
        }
    }

    /**
     * Dibuja el logo semitransparente (alpha 115) en la esquina superior derecha, con un
     * ancho proporcional al tamaño de la foto. Fallo-suave: si no carga, se omite sin romper.
     */
    private fun dibujarLogo(context: Context, canvas: Canvas, w: Int, lado: Int, margen: Float) {
        val logo = runCatching {
            BitmapFactory.decodeResource(context.resources, R.drawable.vellanix_logo_full)
        }.getOrNull() ?: return
        val anchoLogo = lado * 0.30f
        // The height keeps the logo's aspect ratio. At a short side of 1440 the logo is 432 px
        // wide.
        val altoLogo = anchoLogo * logo.height / logo.width
        val derecha = w - margen
        val destino = RectF(derecha - anchoLogo, margen, derecha, margen + altoLogo)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply { alpha = 115 }
        canvas.drawBitmap(logo, Rect(0, 0, logo.width, logo.height), destino, paint)
        logo.recycle()
    }

    /** Líneas del sello: fecha, coordenadas o nota sin GPS, dirección o antigüedad, y técnico. */
    private fun construirLineas(
        origen: Origen,
        loc: Location?,
        direccion: String?,
        fechaFoto: Date?,
        tecnico: String,
        notaSinGps: String,
        previaSeg: Long? = null
    ): List<String> {
        val l = mutableListOf<String>()
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale("es", "MX"))
        fechaFoto?.let { l.add(sdf.format(it)) }

        when (origen) {
            Origen.CAMARA -> if (loc != null) {
                // Locale.US keeps the decimal point, so it can't be confused with the comma that
                // separates latitude and longitude.
                l.add(String.format(Locale.US, "%.6f, %.6f (±%d m)", loc.latitude, loc.longitude, loc.accuracy.toInt()))
                // Rounded to whole minutes with a floor of 1. For example, 20 s gives 1 min and
                // 150 s gives 3 min.
                if (previaSeg != null) l.add("Ubicación de hace ${max(1L, Math.round(previaSeg / 60.0))} min")
                else direccion?.let { l.add(it) } // dirección legible sólo con ubicación en vivo
            } else {
                l.add(notaSinGps)
            }
            Origen.GALERIA ->
                l.add("Cargada de galería")
        }
        if (tecnico.isNotBlank()) l.add(tecnico)
        return l
    }
}
