/*
 * Stores GPS points and removes them by id or all at once.
 */
package com.vellanix.apptecs.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface GpsPointDao {
    @Insert
    suspend fun insert(point: GpsPointEntity): Long

    /**
     * Returns at most limit rows, 200 by default, ordered by ascending id.
     */
    @Query("SELECT * FROM gpspoint ORDER BY id ASC LIMIT :limit")
    suspend fun getBatch(limit: Int = 200): List<GpsPointEntity>

    @Query("SELECT COUNT(*) FROM gpspoint")
    suspend fun count(): Int

    @Query("DELETE FROM gpspoint WHERE id IN (:ids)")
    suspend fun deleteIds(ids: List<Long>)

    @Query("DELETE FROM gpspoint")
    suspend fun deleteAll()
}
