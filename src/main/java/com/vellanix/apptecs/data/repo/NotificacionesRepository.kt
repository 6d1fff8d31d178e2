/*
 * Adds ordering and a timestamp on top of the notifications DAO; everything else passes straight
 * through. observe relies on sortedBy being stable: unread rows (false) move ahead of read ones,
 * and within each group they keep the order the DAO emitted.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.NotificacionEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Bandeja local de notificaciones (push recibidos y avisos de sincronización). */
class NotificacionesRepository(context: Context) {
    private val dao = AppDatabase.get(context.applicationContext).notificaciones()

    /** No leídas primero; dentro de cada grupo, la más reciente arriba. */
    fun observe(): Flow<List<NotificacionEntity>> = dao.observe().map { l -> l.sortedBy { it.leida } }

    fun observeUnreadCount(): Flow<Int> = dao.observeUnreadCount()

    /**
     * recibida is stamped with the device clock at insert time. The returned Long is whatever
     * dao.insert gives back.
     */
    suspend fun insert(title: String, body: String, idReporte: Int?, evento: String?): Long =
        dao.insert(NotificacionEntity(titulo = title, cuerpo = body, idReporte = idReporte, tipo = evento,
            recibida = System.currentTimeMillis()))

    suspend fun markRead(id: Long) = dao.markRead(id)

    suspend fun markAllRead() = dao.markAllRead()
}
