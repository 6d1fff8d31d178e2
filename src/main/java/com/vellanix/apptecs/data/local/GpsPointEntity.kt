/*
 * One recorded location fix; Room assigns the id on insert when it is left at 0.
 */
package com.vellanix.apptecs.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gpspoint")
data class GpsPointEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val lat: Double,
    val lon: Double,
    val accuracy: Float,
    val timestampMs: Long
)
