package com.vellanix.apptecs.data.sync

import android.content.Context
import android.os.SystemClock
import android.provider.Settings

/**
 * Marca de tiempo de una acción. Captura dos valores crudos en el momento del evento:
 *  - `elapsed`: milisegundos desde el último arranque (`SystemClock.elapsedRealtime`), que no
 *    cambia si se mueve el reloj o la fecha del teléfono.
 *  - `boot`: `Settings.Global.BOOT_COUNT`, un contador que sube en cada arranque; sirve para
 *    comparar dos lecturas del mismo dispositivo.
 */
object RelojAccion {

    /**
     * elapsed <= 0 means not captured. boot -1 means the counter was unreadable.
     */
    data class Marca(val elapsed: Long, val boot: Int)

    /** Marca de tiempo del instante actual (monótono + contador de arranque). */
    fun ahora(context: Context): Marca = Marca(SystemClock.elapsedRealtime(), bootCount(context))

    /** Contador de arranques del dispositivo, o -1 si no se puede leer. */
    fun bootCount(context: Context): Int = try {
        /**
         * Any failure, such as a missing setting, maps to -1 instead of throwing.
         */
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
    } catch (_: Throwable) {
        -1
    }

    /**
     * Edad real (elapsedRealtime actual − elapsedRealtime de captura). Si ambos contadores de
     * arranque se leyeron y difieren → null (la edad cruza un reinicio y no es calculable).
     */
    fun edadMs(context: Context, elapsed: Long, boot: Int): Long? {
        if (elapsed <= 0L) return null // no se pudo capturar en la acción
        val actual = bootCount(context)
        // Only compared when both are readable. Captured boot 5 and current 6 gives null.
        if (boot >= 0 && actual >= 0 && boot != actual) return null // reinició el teléfono entre acción y ahora
        // Captured at 10_000 and now 70_000 gives an age of 60_000 ms.
        val edad = SystemClock.elapsedRealtime() - elapsed
        return edad.takeIf { it >= 0L }       // negativo: descartar
    }
}
