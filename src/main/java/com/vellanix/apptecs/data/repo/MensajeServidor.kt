package com.vellanix.apptecs.data.repo

import org.json.JSONObject
import retrofit2.HttpException

/**
 * Intenta leer el mensaje ("error" o, si no, "msg") del cuerpo de una
 * respuesta HTTP fallida. Devuelve `null` si no hay un mensaje claro.
 */
fun mensajeDelServidor(e: Throwable): String? {
    if (e !is HttpException) return null
    val body = runCatching { e.response()?.errorBody()?.string() }.getOrNull()
    if (body.isNullOrBlank()) return null
    return runCatching {
        val json = JSONObject(body)
        // "error" wins over "msg"; a body that isn't a JSON object yields null.
        json.optString("error", "").ifBlank { json.optString("msg", "") }
    }.getOrNull()?.takeIf { it.isNotBlank() }
}
