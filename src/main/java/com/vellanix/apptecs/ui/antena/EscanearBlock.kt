package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Red
import com.vellanix.apptecs.data.antena.RosTrapException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

/** Bloque de operación: escanea por el wireless y muestra las redes al llegar. */
internal class EscanearBlock(private val model: AntenaViewModel) {
    /** null si el escaneo falló (ya con el mensaje en el estado). */
    suspend operator fun invoke(cpe: AntenaCpe, info: CpeInfo): List<Red>? = try {
        // Cada lote parcial de redes las vuelve a pintar: se ve crecer la lista.
        cpe.escanear(info) { parciales ->
            model._ui.update { state ->
                state.copy(redes = model.ordenar(parciales.map(model::armarRed)))
            }
        }
    } catch (e: RosTrapException) {
        // Only error is set: redes keeps whatever partial batches arrived before the failure.
        model._ui.update { it.copy(error = "La antena rechazó el escaneo: ${e.message}") }
        null
    } catch (e: CancellationException) {
        throw e
    } catch (e: IllegalStateException) {
        // A null message sets error to null, so no text shows for this failure.
        model._ui.update { it.copy(error = e.message) }
        null
    }
}
