package com.vellanix.apptecs.data.repo

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Indicador del "modo red" del mapa, persistido en SharedPreferences para que
 * sobreviva a reinicios del proceso.
 */
object MapaRedFlag {

    private const val PREFS = "etapa1_prefs"
    private const val KEY = "mapa_red"

    private val _estado = MutableStateFlow(false)
    @Volatile private var leido = false

    /** Lazy-reconcile: la primera lectura en un proceso carga desde prefs. */
    @Synchronized private fun asegurar(ctx: Context) {
        if (leido) return
        // Marked before reading, so a failed read is never retried and the flag stays false.
        leido = true
        _estado.value = runCatching {
            ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY, false)
        }.getOrDefault(false)
    }

    fun estado(ctx: Context): StateFlow<Boolean> { asegurar(ctx); return _estado.asStateFlow() }

    fun activo(ctx: Context): Boolean { asegurar(ctx); return _estado.value }

    /** Fija + persiste. */
    @Synchronized internal fun fijarDesde(ctx: Context, v: Boolean) {
        // Marked read so a later asegurar cannot replace this value with the stored one.
        leido = true
        _estado.value = v
        // Memory is updated even if saving fails; apply writes to disk asynchronously.
        runCatching {
            ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(KEY, v).apply()
        }
    }

    /** Desactiva y persiste. */
    fun limpiar(ctx: Context) = fijarDesde(ctx, false)
}
