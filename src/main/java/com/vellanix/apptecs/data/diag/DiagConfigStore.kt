/*
 * Holds the current diagnostic config. @Volatile makes a value set by setCurrent visible to all
 * threads.
 */
package com.vellanix.apptecs.data.diag

/** Config de diagnóstico vigente (la última que publicó DiagRepository.cargarConfig). */
object DiagConfigStore {
    @Volatile var current: DiagConfig = DiagConfig()
        private set

    fun setCurrent(cfg: DiagConfig) { current = cfg }
}
