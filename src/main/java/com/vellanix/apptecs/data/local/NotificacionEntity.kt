package com.vellanix.apptecs.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Notificación recibida y persistida localmente. [idReporte] es null cuando
 * no aplica.
 */
@Entity(tableName = "notificaciones")
data class NotificacionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val titulo: String,
    val cuerpo: String,
    val idReporte: Int?,
    val tipo: String?,
    val recibida: Long,
    val leida: Boolean = false,
)
