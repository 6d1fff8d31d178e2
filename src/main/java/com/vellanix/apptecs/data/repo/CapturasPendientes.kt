/*
 * Keeps a record of each evidence-photo capture in a private SharedPreferences file, with one JSON
 * string per entry keyed by the capture's random UUID. nueva builds a record stamped with the
 * current time and saves it through guardar. leer and deReporte rebuild records through parse, and
 * deReporte leaves out any entry parse cannot read. GPS data is stored only when present, and it
 * is read back only if the "origen" key exists.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.UUID
import org.json.JSONObject

/**
 * Registro persistente de capturas de evidencia fotografica, guardado en
 * SharedPreferences como JSON e indexado por el id de cada captura.
 */
object CapturasPendientes {

    private const val PREFS = "capturas_evidencia"

    /** Vigencia de una captura: 48 h. */
    const val VIGENCIA_MS = 172_800_000L

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    data class Captura(
        val id: String,
        val idReporte: Int,
        val campo: String,
        val path: String,
        val creada: Long,
        val sellada: Boolean = false,
        val gps: FotoGps? = null,  // null = sin datos de GPS
    ) {
        val archivo: File get() = File(path)
        // A zero-byte file counts as having no photo, the same as a missing file.
        val tieneFoto get() = archivo.exists() && archivo.length() > 0
    }

    /** Crea una captura nueva para [file] y la guarda de inmediato. */
    fun nueva(ctx: Context, idReporte: Int, campo: String, file: File): Captura {
        // A fresh UUID means every call adds a new key and never overwrites an earlier capture.
        val c = Captura(UUID.randomUUID().toString(), idReporte, campo, file.absolutePath, System.currentTimeMillis())
        guardar(ctx, c); return c
    }

    fun guardar(ctx: Context, c: Captura) {
        val o = JSONObject()
            .put("idReporte", c.idReporte).put("campo", c.campo).put("path", c.path)
            .put("creada", c.creada).put("sellada", c.sellada)
        // Null GPS fields are left out rather than written as JSON null, so parse's has() checks
        // turn missing keys back into null; simulado is written only when true, and parse reads it
        // back as false when absent.
        c.gps?.let { g ->
            o.put("origen", g.origen)
            g.lat?.let { o.put("lat", it) }; g.lon?.let { o.put("lon", it) }
            g.precisionM?.let { o.put("precisionM", it) }; g.gpsTs?.let { o.put("gpsTs", it) }
            if (g.simulado) o.put("simulado", true)
            g.previaSeg?.let { o.put("previaSeg", it) }
        }
        // commit writes to disk before returning, so a leer right after sees the entry.
        prefs(ctx).edit().putString(c.id, o.toString()).commit()
    }

    fun leer(ctx: Context, id: String): Captura? =
        prefs(ctx).getString(id, null)?.let { parse(id, it) }

    /**
     * Scans every entry in the file; a record without creada reads as 0 and sorts first.
     */
    fun deReporte(ctx: Context, idReporte: Int): List<Captura> =
        prefs(ctx).all.mapNotNull { (k, v) -> (v as? String)?.let { parse(k, it) } }
            .filter { it.idReporte == idReporte }.sortedBy { it.creada }

    fun borrar(ctx: Context, id: String) { prefs(ctx).edit().remove(id).commit() }

    /** Devuelve null si el JSON guardado no se puede interpretar. */
    private fun parse(id: String, json: String): Captura? = runCatching {
        val o = JSONObject(json)
        Captura(
            id = id, idReporte = o.getInt("idReporte"), campo = o.getString("campo"),
            path = o.getString("path"), creada = o.optLong("creada", 0L),
            sellada = o.optBoolean("sellada", false),
            gps = if (o.has("origen")) FotoGps(
                origen = o.getString("origen"),
                lat = if (o.has("lat")) o.getDouble("lat") else null,
                lon = if (o.has("lon")) o.getDouble("lon") else null,
                precisionM = if (o.has("precisionM")) o.getInt("precisionM") else null,
                gpsTs = if (o.has("gpsTs")) o.getLong("gpsTs") else null,
                simulado = o.optBoolean("simulado", false),
                previaSeg = if (o.has("previaSeg")) o.getLong("previaSeg") else null,
            ) else null,
        )
    }.getOrNull()
}
