package com.vellanix.apptecs.data.sync

import android.content.Context
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.PendingActionDao
import com.vellanix.apptecs.data.local.PendingActionEntity
import kotlinx.coroutines.flow.Flow
import java.io.File
import java.util.UUID

class PendingRepository(context: Context) {
    private val ctx = context.applicationContext
    private val dao: PendingActionDao = AppDatabase.get(ctx).pendingActions()

    fun observeCount(): Flow<Int> = dao.observeCount()
    fun observePendingCount(): Flow<Int> = dao.observePendingCount()
    fun observeFailedCount(): Flow<Int> = dao.observeFailedCount()
    fun observeReintentables(): Flow<Int> = dao.observePendingCount()
    fun observePermanentes(): Flow<Int> = dao.observeFailedCount()
    fun observeAll(): Flow<List<PendingActionEntity>> = dao.observeAll()

    /**
     * Encola una acción con fotos opcionales y la marca de tiempo capturada en el momento
     * del evento, y relanza el drenado. Devuelve la clave de idempotencia usada.
     */
    suspend fun enqueue(
        kind: String,
        bodyJson: String,
        filePaths: List<String> = emptyList(),
        idemKey: String = UUID.randomUUID().toString(),
        marca: RelojAccion.Marca = RelojAccion.ahora(ctx)
    ): String {
        // Paths are joined with "|" and split the same way in discard, so a path containing "|"
        // would be split wrongly. An empty list is stored as null.
        dao.insert(
            PendingActionEntity(
                kind = kind,
                bodyJson = bodyJson,
                filePaths = filePaths.takeIf { it.isNotEmpty() }?.joinToString("|"),
                idemKey = idemKey,
                createdAt = System.currentTimeMillis(),
                createdElapsed = marca.elapsed,
                bootCount = marca.boot
            )
        )
        // Scheduled after the insert so the drain already sees the new row.
        SyncScheduler.scheduleNow(ctx)
        return idemKey
    }

    suspend fun all() = dao.all()
    suspend fun retryNow(id: Long) {
        dao.resetForRetry(id)
        SyncScheduler.scheduleNow(ctx)
    }

    /** Reinicia todas las acciones fallidas para reintento y relanza el drenado. */
    suspend fun retryAll() {
        dao.resetAllForRetry()
        SyncScheduler.scheduleNow(ctx)
    }

    /** Descarta una acción: borra el registro y las copias locales de sus fotos. */
    suspend fun discard(id: Long) {
        // Photo copies are deleted before the row. runCatching keeps a failed file delete from
        // stopping the row delete. An unknown id deletes no files.
        dao.all().firstOrNull { it.id == id }?.filePaths?.split("|")?.forEach { path ->
            runCatching { File(path).delete() }
        }
        dao.delete(id)
    }

    suspend fun clear() {
        dao.clear()
    }
}
