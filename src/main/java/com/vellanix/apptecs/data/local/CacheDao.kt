/*
 * Reads, replaces and deletes cached JSON entries by key, and prunes entries by their fetchedAt
 * time.
 */
package com.vellanix.apptecs.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheDao {
    @Query("SELECT * FROM cache WHERE `key` = :key")
    suspend fun get(key: String): CacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(entry: CacheEntity)

    @Query("DELETE FROM cache WHERE `key` = :key")
    suspend fun delete(key: String)

    /**
     * Strict comparison: an entry whose fetchedAt equals before is kept.
     */
    @Query("DELETE FROM cache WHERE fetchedAt < :before")
    suspend fun deleteOlderThan(before: Long)

    @Query("DELETE FROM cache")
    suspend fun clear()
}
