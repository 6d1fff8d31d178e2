package com.vellanix.apptecs.ui.detalle

/** Mensaje de resultado de una acción (feedback). */
sealed interface AccionMessage {
    /**
     * Being sealed, a when over Success and Error needs no else branch.
     */
    data class Success(val texto: String) : AccionMessage
    data class Error(val texto: String) : AccionMessage
}
