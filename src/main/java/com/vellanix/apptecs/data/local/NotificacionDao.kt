/*
 * Persists notifications, streams them newest first with an unread count, marks them read singly
 * or all at once, and prunes them by receipt time.
 */
package com.vellanix.apptecs.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificacionDao {

    @Query("SELECT * FROM notificaciones ORDER BY recibida DESC")
    fun observe(): Flow<List<NotificacionEntity>>

    /**
     * leida = 0 matches false, because Room stores the Boolean as an integer.
     */
    @Query("SELECT COUNT(*) FROM notificaciones WHERE leida = 0")
    fun observeUnreadCount(): Flow<Int>

    @Insert
    suspend fun insert(n: NotificacionEntity): Long

    @Query("UPDATE notificaciones SET leida = 1 WHERE id = :id")
    suspend fun markRead(id: Long)

    @Query("UPDATE notificaciones SET leida = 1")
    suspend fun markAllRead()

    @Query("DELETE FROM notificaciones WHERE recibida < :before")
    suspend fun deleteOlderThan(before: Long)

    @Query("DELETE FROM notificaciones")
    suspend fun clear()
}
