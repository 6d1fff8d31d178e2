package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.MapaRedResponse
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.CacheEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Datos del mapa de red, con una copia guardada en disco: al abrir el mapa
 * se entra con la última respuesta guardada mientras se piden los datos
 * nuevos. La `version` de la copia permite al servidor responder
 * `sin_cambios` en vez de mandar las cajas/cables/sitios otra vez.
 */
class MapaRedRepository(context: Context) {
    private val ctx = context.applicationContext
    private val dao = AppDatabase.get(ctx).cache()

    private val adapter by lazy { CacheRepository.moshi.adapter(MapaRedResponse::class.java) }

    /** Respuesta del mapa, cuándo se guardó y si viene de la copia por falta de conexión. */
    data class Copia(val resp: MapaRedResponse, val guardadoMs: Long, val sinConexion: Boolean)

    suspend fun guardado(): Copia? = withContext(Dispatchers.IO) {
        /**
         * A read or decode failure counts as no copy.
         */
        val e = runCatching { dao.get(KEY) }.getOrNull() ?: return@withContext null
        val resp = runCatching { adapter.fromJson(e.json) }.getOrNull() ?: return@withContext null
        // Solo una respuesta con los datos del mapa sirve.
        if (resp.cajas == null && resp.cables == null && resp.sitios == null) null
        else Copia(resp, e.fetchedAt, sinConexion = false)
    }

    /**
     * Pide los datos al servidor enviando la `version` de la copia guardada,
     * si la hay. Con `sin_cambios=true` se sigue usando la copia guardada y
     * solo se actualiza su fecha; si no, se guarda la respuesta nueva. Si la
     * petición falla y hay copia, se devuelve esa marcada como sin conexión.
     */
    suspend fun actualizar(): Copia = withContext(Dispatchers.IO) {
        val guardado = runCatching { dao.get(KEY) }.getOrNull()
        val guardadoResp = guardado?.json?.let { runCatching { adapter.fromJson(it) }.getOrNull() }
        // An unreadable or undecodable copy sends no version, so the server has to reply with full
        // data.
        val version = guardadoResp?.version
        try {
            val res = ApiClient.service(TokenStore(ctx)).mapaRed(version)
            val ahora = System.currentTimeMillis()
            // Only honoured when the saved copy still decodes; otherwise the reply falls through
            // to the validity check.
            if (res.sin_cambios == true && guardadoResp != null && guardado != null) {
                // Same JSON with a new timestamp, so the copy's age counts from the server's last
                // confirmation.
                runCatching { dao.put(CacheEntity(KEY, guardado.json, ahora)) }
                return@withContext Copia(guardadoResp, ahora, sinConexion = false)
            }
            val valida = res.ok == true && (res.cajas != null || res.cables != null || res.sitios != null)
            if (valida) {
                // Re-serializar solo para guardar
                runCatching {
                    // A failed write is ignored; the fresh response is still returned.
                    adapter.toJson(res)?.let { dao.put(CacheEntity(KEY, it, ahora)) }
                }
                Copia(res, ahora, sinConexion = false)
            } else {
                // Caught by the generic handler below and rethrown unchanged, since there is no
                // saved copy to fall back on.
                if (guardadoResp == null || guardado == null) throw RuntimeException("Respuesta sin datos")
                // Keeps the old fetchedAt, so the age shown is that of the data, not of this
                // attempt.
                Copia(guardadoResp, guardado.fetchedAt, sinConexion = true)
            }
        } catch (e: CancellationException) {
            // trampa de coroutines: cancelación es control de flujo, no error
            throw e
        } catch (e: Throwable) {
            if (guardadoResp != null && guardado != null) {
                Copia(guardadoResp, guardado.fetchedAt, sinConexion = true)
            } else {
                throw e
            }
        }
    }

    companion object {
        const val KEY = "mapa_red"
    }
}
