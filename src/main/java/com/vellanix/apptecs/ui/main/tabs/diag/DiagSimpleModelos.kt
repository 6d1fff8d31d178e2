/*
 * Plain value types for the simple diagnostic: step states and live steps for the running list,
 * and a headline sentence plus rows that each carry a level for the result.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.ui.graphics.vector.ImageVector
import com.vellanix.apptecs.ui.components.StatusTone

/** Estado de un paso de la prueba simple. */
enum class EstadoPaso { PENDIENTE, EN_CURSO, HECHO, NO_APLICA }

/** Un paso de la lista en vivo: nombre, estado y texto. */
data class PasoVivo(val nombre: String, val estado: EstadoPaso, val texto: String)

/** Nivel de un renglón del resultado. */
enum class NivelDiag(val palabra: String) {
    /**
     * Each level carries its own word in palabra, and SIN_DATO and SIN_PLAN keep a missing reading
     * or a missing plan apart from MAL.
     */
    BIEN("Bien"), REGULAR("Regular"), MAL("Mal"), SIN_DATO("Sin dato"), SIN_PLAN("Sin plan")
}

/** La frase grande del resultado. */
data class FraseDiag(val tone: StatusTone, val titulo: String, val detalle: String)

/** Un renglón del resultado: ícono, título, detalle y nivel. */
data class RenglonDiag(val icono: ImageVector, val titulo: String, val detalle: String, val nivel: NivelDiag)
