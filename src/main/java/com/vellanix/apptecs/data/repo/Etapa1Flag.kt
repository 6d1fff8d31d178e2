package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.diag.CajaNegra
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Switch on/off del módulo etapa1.
 *
 * El valor lo decide el server (flags de UI). Lo último visto se cachea en
 * SharedPreferences: el primer arranque tras instalar/limpiar datos asume false
 * hasta la primera respuesta del server.
 */
object Etapa1Flag {

    private const val PREFS = "etapa1_prefs"
    private const val KEY = "etapa1"

    private val _estado = MutableStateFlow(false)
    // Indica si ya se cargó el valor cacheado de SharedPreferences.
    @Volatile private var leido = false

    @Synchronized private fun asegurar(ctx: Context) {
        if (leido) return
        // Set before the read, so a failing read is not retried and the flag stays false.
        leido = true
        _estado.value = runCatching {
            ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY, false)
        }.getOrDefault(false)
    }

    fun estado(ctx: Context): StateFlow<Boolean> { asegurar(ctx); return _estado.asStateFlow() }
    fun activo(ctx: Context): Boolean { asegurar(ctx); return _estado.value }

    @Synchronized private fun fijar(ctx: Context, v: Boolean) {
        // Marks the cache as loaded, so a later asegurar cannot overwrite this value with the
        // stored one.
        leido = true
        _estado.value = v
        runCatching {
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY, v).apply()
        }
    }

    /**
     * Consulta los flags de UI con el token guardado y los cachea. Sin sesión o ante
     * un error no toca el valor cacheado.
     */
    suspend fun refrescar(ctx: Context) {
        withContext(Dispatchers.IO) {
        val app = ctx.applicationContext
        val ts = runCatching { TokenStore(app) }.getOrNull() ?: return@withContext
        // No token means no session, so return and leave the cached value as it is.
        if (ts.token.isNullOrEmpty()) return@withContext
            runCatching { CajaNegra.enviarPendiente(app, ts) }   // envía lo pendiente de CajaNegra
            // A failed request also returns early, before anything is written.
            val respuesta = runCatching { ApiClient.service(ts).uiFlags() }.getOrNull() ?: return@withContext
            // A missing or null etapa1 counts as false.
            fijar(app, respuesta.etapa1 == true)
            // Flag de la vista "Mapa de red", que llega en la misma respuesta.
            MapaRedFlag.fijarDesde(app, respuesta.mapa_red == true)
        }
    }

    /** Olvida el último valor visto y la vista del mapa de red. */
    fun limpiar(ctx: Context) {
        // Stores false rather than removing the key, so memory and preferences agree.
        fijar(ctx.applicationContext, false)
        MapaRedFlag.limpiar(ctx)

        // Borra también las preferencias "mapared_vista".
        runCatching {
            ctx.applicationContext.getSharedPreferences("mapared_vista", Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
