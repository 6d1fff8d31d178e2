package com.vellanix.apptecs.data.sync

import android.content.Context
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Helper compartido por los interceptores offline.
 *
 * `tryOrEnqueue` es la plantilla "optimistic + queue" para endpoints
 * no-idempotentes:
 * 1. Genera el idem-key.
 * 2. Intenta la llamada al servidor.
 * 3. Éxito → devuelve el resultado real.
 * 4. `IOException` / HTTP transitorio (408/429/502/503/504/520s) →
 *    persiste en la cola y devuelve `optimisticValue`
 *    (forma-success sintética para que la UI no falle). Se reintentará
 *    luego con el mismo idem-key.
 * 5. Resto de errores HTTP → devuelve `Result.failure` tal cual.
 *
 * Los kinds de la cola son estables (no cambiar sin data migration).
 */
object OfflineHelper {

    /**
     * Ejecuta [online] con el idem-key generado para esta llamada; si
     * la API rebota por red, persiste los datos crudos para reintentar.
     *
     * @param kind identificador del tipo (ver [PendingKind]).
     * @param bodyJson JSON del payload a persistir para el reintento.
     * @param filePaths paths de archivos on-disk a adjuntar al reintento.
     * @param optimisticValue valor success sintético que se devuelve si
     *   el error es transitorio.
     * @param online lambda con la llamada real al servidor. Recibe el
     *   idem-key a usar.
     */
    suspend fun <T> tryOrEnqueue(
        ctx: Context,
        kind: String,
        bodyJson: String,
        filePaths: List<String> = emptyList(),
        optimisticValue: T,
        online: suspend (idem: String) -> T,
    ): Result<T> {
        // The key is made before the first attempt so that a queued retry sends the same key. If
        // the request reached the server but the response was lost, the server can recognise the
        // repeat.
        val idem = UUID.randomUUID().toString()
        // This is captured before the call, so a queued action keeps the moment of the attempt,
        // not the moment it failed.
        val marca = RelojAccion.ahora(ctx)
        return try {
            Result.success(online(idem))
        } catch (e: IOException) {
            encolar(ctx, kind, bodyJson, filePaths, idem, marca)
            Result.success(optimisticValue)
        } catch (e: HttpException) {
            // Only the codes in esDeRed are queued. For example, 503 is queued and returns
            // optimisticValue, while 500, 501 or 4xx other than 408/429 come back as failure.
            if (esDeRed(e.code())) {
                encolar(ctx, kind, bodyJson, filePaths, idem, marca)
                Result.success(optimisticValue)
            } else {
                Result.failure(e)
            }
        } catch (e: CancellationException) {
            // Persistir antes de propagar la cancelación para no perder la acción.
            encolar(ctx, kind, bodyJson, filePaths, idem, marca); throw e
        } catch (e: Throwable) {
            // Any other throwable is returned without queuing, so optimisticValue only comes back
            // when the action was persisted.
            Result.failure(e)
        }
    }

    /**
     * Encola una acción directo, sin intentar la llamada al servidor.
     * Útil para acciones que SOLO quieren el flujo offline-first.
     */
    suspend fun encolarDirecto(
        ctx: Context,
        kind: String,
        bodyJson: String,
        filePaths: List<String>,
    ) {
        // A fresh key and timestamp on every call mean two calls with the same body enqueue two
        // separate actions.
        encolar(ctx, kind, bodyJson, filePaths, UUID.randomUUID().toString(), RelojAccion.ahora(ctx))
    }

    /**
     * Persiste la acción en NonCancellable: una vez decidido "encolar",
     * la escritura no debe abortarse a medias aunque la corrutina que
     * llama se cancele.
     */
    private suspend fun encolar(
        ctx: Context,
        kind: String,
        bodyJson: String,
        filePaths: List<String>,
        idemKey: String,
        marca: RelojAccion.Marca,
    ) {
        withContext(NonCancellable) {
            PendingRepository(ctx).enqueue(kind, bodyJson, filePaths, idemKey, marca)
        }
    }

    /**
     * Helper para tomar archivos transitorios (cache, ContentResolver)
     * y copiarlos a un directorio persistente antes de encolarlos.
     * Devuelve el archivo destino.
     */
    fun stashFile(ctx: Context, src: File, partName: String, ext: String): File {
        val dir = File(ctx.filesDir, "pending").apply { mkdirs() }
        // The UUID suffix keeps names unique, so repeated stashes with the same partName, such as
        // "firma", never replace each other.
        val filename = "${partName}_${UUID.randomUUID()}.$ext"
        val dst = File(dir, filename)
        src.copyTo(dst, overwrite = true)
        return dst
    }

    /** Códigos HTTP transitorios donde encolar sí corresponde. */
    private fun esDeRed(code: Int): Boolean =
        code == 408 || code == 429 || (code in 502..504) || (code in 520..524)
}
