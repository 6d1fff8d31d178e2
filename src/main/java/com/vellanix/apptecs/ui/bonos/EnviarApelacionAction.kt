/*
 * Callback that reads the chosen reason and the written text from their states and hands both to
 * onEnviar.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState
import java.io.File

internal class EnviarApelacionAction(
    private val onEnviar: (String, String, List<File>) -> Unit,
    private val motivo: MutableState<String>,
    private val texto: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A reason must be chosen before this runs, because the !! throws a NullPointerException
        // when motivoDe returns null.
        onEnviar(motivoDe(motivo)!!, textoDe(texto), listOf<File>())
    }
}
