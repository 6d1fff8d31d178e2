/*
 * Room row for one cached report in the reportes table, which ReporteDao reads ordered by
 * fechaProg and then id, both descending.
 */
package com.vellanix.apptecs.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Because id is the primary key, insertAll with REPLACE overwrites any stored row that has the
 * same id.
 */
@Entity(tableName = "reportes")
data class ReporteEntity(
    @PrimaryKey val id: Int,
    val idServicio: Int,
    val noServicio: String?,
    val tipoId: Int,
    val tipo: String?,
    val prioridad: Int,
    val fechaProg: String?,
    val franja: Int?,
    val franjaTxt: String?,
    val fechaEnRuta: String?,
    val inicio: String?,
    val cliente: String,
    val telefono: String?,
    /** CSV de los teléfonos disponibles. */
    val telefonosCsv: String?,
    val direccion: String?,
    val lat: Double?,
    val lon: Double?,
    val plan: String?,
    val cachedAt: Long
)
