/*
 * Holds ping counts and times, and derives the loss percentage.
 */
package com.vellanix.apptecs.data.antena

data class Ping(val enviados: Int, val recibidos: Int, val promedioMs: Int?, val maxMs: Int?) {
    /**
     * The division truncates: 3 sent and 2 received give 33. Zero sent counts as 100.
     */
    val perdidaPct: Int get() = if (enviados == 0) 100 else (enviados - recibidos) * 100 / enviados
}
