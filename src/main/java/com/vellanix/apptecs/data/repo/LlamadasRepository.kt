package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.LlamarAudioBody
import com.vellanix.apptecs.data.api.dto.LlamarBridgeBody
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LlamadasRepository(context: Context) {

    /**
     * Keeps the application context, so the repository never holds an Activity alive.
     */
    private val ctx: Context = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))

    /** Llamada puente por telefonía para el reporte; devuelve el mensaje del servidor. */
    suspend fun bridge(idReporte: Int): Result<String?> = withContext(Dispatchers.IO) {
        // Any exception from the call comes back as Result.failure instead of being thrown.
        runCatching { api.llamarBridge(LlamarBridgeBody(idReporte)).mensaje }
    }

    /** Audio de aviso "técnico retrasado" para el reporte. */
    suspend fun audioRetrasado(idReporte: Int): Result<String?> = withContext(Dispatchers.IO) {
        // The second argument selects which audio the server plays; audioLlego differs only here.
        runCatching { api.llamarAudio(LlamarAudioBody(idReporte, "tecnico_retrasado")).mensaje }
    }

    /** Audio de aviso "técnico llegó" para el reporte. */
    suspend fun audioLlego(idReporte: Int): Result<String?> = withContext(Dispatchers.IO) {
        runCatching { api.llamarAudio(LlamarAudioBody(idReporte, "tecnico_llego")).mensaje }
    }
}
