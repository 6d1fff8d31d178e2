package com.vellanix.apptecs.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingActionDao {

    @Query("SELECT * FROM pending_actions ORDER BY createdAt ASC")
    suspend fun all(): List<PendingActionEntity>

    /** Acciones con sus bloqueos ya resueltos y respetando el retry manual. */
    @Query("SELECT * FROM pending_actions " +
            "WHERE (pendingActionId IS NULL OR pendingActionId NOT IN " +
            "      (SELECT id FROM pending_actions WHERE pendingActionId IS NULL AND status = 'failed')) " +
            "AND (status = 'pending' OR status = 'in_progress' " +
            "     OR (status = 'failed' AND nextAttemptAt <= :now)) " +
            "ORDER BY createdAt ASC")
    /**
     * A child (pendingActionId set) is held back while its top-level parent is 'failed', even
     * after the parent's nextAttemptAt passes; a parent in failed_forever no longer blocks it.
     * failed_forever rows themselves are not returned.
     */
    suspend fun ready(now: Long): List<PendingActionEntity>

    @Insert
    suspend fun insert(action: PendingActionEntity): Long

    @Query("DELETE FROM pending_actions WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("UPDATE pending_actions " +
            "SET attemptCount = attemptCount + 1, lastError = :err, " +
            "    nextAttemptAt = :next, " +
            "    status = CASE WHEN attemptCount + 1 >= 3 THEN 'failed_forever' ELSE 'failed' END " +
            "WHERE id = :id")
    /**
     * The CASE reads attemptCount before the increment: at 2 it becomes 3 and 2 + 1 >= 3 gives
     * failed_forever. The resets keep attemptCount, so a reset row at 3 goes straight back to
     * failed_forever on its next failure.
     */
    suspend fun fail(id: Long, err: String, next: Long)

    /** Vuelve todas las `failed` y `failed_forever` a `pending` para que el
     *  próximo drain las intente de nuevo. */
    @Query("UPDATE pending_actions SET status='pending', nextAttemptAt=0, lastError=NULL WHERE status='failed' OR status='failed_forever'")
    suspend fun resetAllForRetry()

    /** Resetea una acción puntual fallida. */
    @Query("UPDATE pending_actions SET status='pending', nextAttemptAt=0, lastError=NULL WHERE id=:id")
    suspend fun resetForRetry(id: Long)

    /**
     * Also removes actions not yet synced.
     */
    @Query("DELETE FROM pending_actions") suspend fun clear()

    /**
     * Counts every status, failed_forever included.
     */
    @Query("SELECT COUNT(*) FROM pending_actions")
    fun observeCount(): Flow<Int>

    /**
     * Pendientes NO bloqueados: status en (pending, in_progress) o `failed` con
     * `nextAttemptAt <= sentinel`, SIN contar las subtareas bloqueadas por un
     * padre `failed` no reseteado. Lo que esté en `failed_forever` NO cuenta.
     */
    @Query("SELECT COUNT(*) FROM pending_actions " +
            "WHERE (pendingActionId IS NULL OR pendingActionId NOT IN " +
            "      (SELECT id FROM pending_actions WHERE pendingActionId IS NULL AND status = 'failed')) " +
            "AND (status = 'pending' OR status = 'in_progress' OR (status = 'failed' AND nextAttemptAt <= :sentinel))")
    /**
     * With the default Long.MAX_VALUE every failed row counts whatever its nextAttemptAt. Unlike
     * ready, failed_forever is left out.
     */
    fun observePendingCount(sentinel: Long = Long.MAX_VALUE): Flow<Int>

    /** Cuántas están marcadas `failed_forever`; no se reintentan solas. */
    @Query("SELECT COUNT(*) FROM pending_actions WHERE status = 'failed_forever'")
    fun observeFailedCount(): Flow<Int>

    /** Lista completa de pendientes (reactiva). */
    @Query("SELECT * FROM pending_actions ORDER BY createdAt ASC")
    fun observeAll(): Flow<List<PendingActionEntity>>
}
