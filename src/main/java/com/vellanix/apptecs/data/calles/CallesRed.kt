/*
 * Talks to the server for the offline streets package. consultar turns the manifest reply into
 * SinSesion, NoHay, or Hay with its Info. bajar streams the file named by that Info's version into
 * a partial file. When bytes are already on disk, it resumes with an HTTP Range request.
 * CallesWorker calls the two in that order.
 */
package com.vellanix.apptecs.data.calles

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.auth.TokenStore
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException

/** Lo que el paquete de calles pide al servidor: el manifiesto y la descarga del archivo. */
internal object CallesRed {

    class Info(val version: String, val bytes: Long, val sha256: String, val minz: Int, val maxz: Int)

    sealed interface Resultado {
        data object SinSesion : Resultado
        data object NoHay : Resultado
        class Hay(val info: Info) : Resultado
    }

    /**
     * A single lazily built client for downloads, with a long read timeout for a large body.
     */
    private val http by lazy { OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build() }

    /** Manifiesto (`calles_paquete.php`). Se llama desde hilos de fondo. */
    fun consultar(app: Context): Resultado {
        val r = try {
            runBlocking { ApiClient.service(TokenStore(app)).callesPaquete() }
        } catch (e: HttpException) {
            // Only a 401 becomes SinSesion. Any other HTTP error, and any network exception,
            // propagates to the caller.
            if (e.code() == 401) return Resultado.SinSesion else throw e
        }
        val version = r.version; val sha = r.sha256; val bytes = r.bytes
        // An incomplete manifest counts as no package: version or sha256 missing or empty, bytes
        // null or ≤ 0, or disponible not true. The zoom limits default to 12 and 17.
        if (r.disponible != true || version.isNullOrEmpty() || sha.isNullOrEmpty() || bytes == null || bytes <= 0) return Resultado.NoHay
        return Resultado.Hay(Info(version, bytes, sha, r.minzoom ?: 12, r.maxzoom ?: 17))
    }

    /** Baja el archivo de [info] en [parte], siguiendo desde lo que ya tenga; avisa los bytes hechos. */
    fun bajar(app: Context, info: Info, parte: File, alAvanzar: (Long) -> Unit) {
        val ya = if (parte.isFile) parte.length() else 0L
        val req = Request.Builder()
            .url(Servidor.url("https://backend.example/apptecs/api/calles_paquete.php?bajar=" + info.version))
            .apply { TokenStore(app).getToken()?.let { header("Authorization", "Bearer $it") } }
            .apply { if (ya > 0) header("Range", "bytes=$ya-") }
            .build()
        http.newCall(req).execute().use { res ->
            if (!res.isSuccessful) throw IllegalStateException("HTTP ${res.code}")
            // Sin 206 el servidor mandó el archivo completo: se empieza de cero.
            val seguir = res.code == 206
            // Progress is cumulative. With 40,000,000 bytes already on disk and a 206 reply, the
            // first 65,536-byte read reports 40,065,536.
            var hechos = if (seguir) ya else 0L
            // append is true only on a 206 reply, so a full 200 reply overwrites the partial file
            // instead of adding to it.
            FileOutputStream(parte, seguir).use { out ->
                res.body!!.byteStream().use { inp ->
                    val buf = ByteArray(64 * 1024)
                    while (true) {
                        val n = inp.read(buf); if (n < 0) break
                        out.write(buf, 0, n); hechos += n; alAvanzar(hechos)
                    }
                }
            }
        }
    }
}
