package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.text.TextPaint
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.ui.mapared.DatosMapaRed
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calcula el contexto de la red en Dispatchers.Default y lo guarda en ctxListoState.
 * Si no hay red o el cálculo falla, guarda null.
 */
internal suspend fun cargarContextoListo(
    redState: MutableState<DatosMapaRed?>,
    ctxListoState: MutableState<EscenaDentro.CtxListo?>, densidad: Float,
    d: EDatos, a: Acomodo, escena: EscenaDentro,
) {
    val r = leerRed(redState)
    if (r == null) { guardarCtxListo(ctxListoState, null); return }
    val listo = try {
        // Measuring and building the context run off the main thread.
        withContext(Dispatchers.Default) {
            val tp = TextPaint(
                android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.LINEAR_TEXT_FLAG or
                    android.graphics.Paint.SUBPIXEL_TEXT_FLAG)
            // The size is scaled by density and widths are divided back. At density 2, textSize is
            // 17 px and a 34 px string measures 17.
            tp.textSize = 8.5f * densidad
            val ctx = Contexto.calcular(r, d, a) { s -> tp.measureText(s) / densidad }
            escena.prepararContexto(ctx)
        }
    } catch (ce: CancellationException) {
        // Cancellation must propagate rather than store null.
        throw ce
    } catch (_: Throwable) {
        // A failed calculation stores null, the same as having no network.
        null // no se logró preparar
    }
    guardarCtxListo(ctxListoState, listo)
}
