/*
 * Retries the session through model.conectarAhora in silent mode until it connects, the scope
 * stops, or the deadline fin passes. Before each attempt it waits 5 s, except for the first one
 * when inmediato is true. Each failed attempt sets the connection to Perdida with reconectando
 * set. If the loop ends without a connection, it sets NoEncontrada.
 */
package com.vellanix.apptecs.ui.antena

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

/** Bloque one-shot: reconecta la sesión cada 5 s hasta volver o agotar la ventana. */
internal class ReconectarSolaBlock(
    private val inmediato: Boolean,
    private val fin: Long,
    private val model: AntenaViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        var conectado = false
        // Solo el primer intento puede saltarse la espera.
        var primera = inmediato
        while (scope.isActive) {
            // fin is compared with System.currentTimeMillis, so it is an absolute deadline in
            // milliseconds. It is checked before the wait, so one more 5 s delay and attempt can
            // run past it.
            if (System.currentTimeMillis() >= fin) break
            if (!primera) delay(5000)
            primera = false
            // If the scope stopped during the wait, this leaves without trying again and without
            // reporting NoEncontrada.
            if (!scope.isActive) return
            conectado = model.conectarAhora(silencioso = true)
            if (conectado) break
            model._ui.update {
                it.copy(
                    conexion = AntenaViewModel.Conexion.Perdida(
                        "La antena está buscando, espera… (se reconecta sola)",
                        reconectando = true,
                    )
                )
            }
        }
        if (!conectado) {
            model._ui.update {
                it.copy(
                    conexion = AntenaViewModel.Conexion.NoEncontrada(
                        "No encontré la antena",
                        listOf(
                            "Se perdió la conexión y no volvió en 2 minutos.",
                            "Revisa que el teléfono esté en la WiFi del router conectado a la antena y que el cable esté bien.",
                        ),
                    )
                )
            }
        }
    }
}
