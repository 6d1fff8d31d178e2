package com.vellanix.apptecs.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ReporteDao {
    @Query("SELECT * FROM reportes ORDER BY fechaProg DESC, id DESC")
    fun observe(): Flow<List<ReporteEntity>>

    /**
     * Por id del reporte (la llave primaria), que es lo que pasan quienes la llaman.
     */
    @Query("SELECT * FROM reportes WHERE id = :id LIMIT 1")
    fun observeById(id: Int): Flow<ReporteEntity?>

    @Query("SELECT * FROM reportes WHERE id = :id LIMIT 1")
    suspend fun getById(id: Int): ReporteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<ReporteEntity>)

    @Query("DELETE FROM reportes")
    suspend fun deleteAll()

    /**
     * Reemplaza TODO el set de reportes en una sola transacción.
     */
    @Transaction
    suspend fun replaceAll(items: List<ReporteEntity>) {
        // Both steps share one transaction, so observers only see the final set. An empty list
        // leaves the table empty.
        deleteAll()
        if (items.isNotEmpty()) insertAll(items)
    }
}
