/*
 * Holds one JSON payload per key with its fetch time.
 */
package com.vellanix.apptecs.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cache")
data class CacheEntity(
    @PrimaryKey val key: String,
    val json: String,
    val fetchedAt: Long,
)
