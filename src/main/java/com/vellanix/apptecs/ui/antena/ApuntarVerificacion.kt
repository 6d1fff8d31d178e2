package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Router8888

import java.io.IOException

import kotlinx.coroutines.flow.update

/**
 * Apunta la antena al router indicado. Los errores de red (IOException) se
 * relanzan; cualquier otro error se muestra en la UI y devuelve false.
 */
class ApuntarVerificacion(private val estado: Router8888, private val ip: String, private val viewModel: AntenaViewModel) {
    /**
     * Returns true only if apuntar8888 completes; estado may be null.
     */
    suspend operator fun invoke(cpe: AntenaCpe, info: CpeInfo): Boolean {
        return try {
            cpe.apuntar8888(info, estado, ip); true
        } catch (e: Exception) {
            // IOException is rethrown so network failures reach the caller rather than showing as
            // a rejected change.
            if (e is IOException) throw e
            viewModel._ui.update { it.copy(error = "La antena rechazó el cambio: ${e.message}") }
            false
        }
    }
}
