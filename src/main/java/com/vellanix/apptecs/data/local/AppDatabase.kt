package com.vellanix.apptecs.data.local

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Raising version needs a matching Migration added below; only upgrades from 1..4 are allowed to
 * recreate the database and drop its data.
 */
@Database(
    entities = [CacheEntity::class, GpsPointEntity::class, PendingActionEntity::class, NotificacionEntity::class, ReporteEntity::class],
    version = 6,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cache(): CacheDao
    abstract fun gpsPoints(): GpsPointDao
    abstract fun pendingActions(): PendingActionDao
    abstract fun notificaciones(): NotificacionDao
    abstract fun reportes(): ReporteDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * Migración explícita de v5 → v6: agrega a `pending_actions` las columnas
         * `createdElapsed` (default 0) y `bootCount` (default -1), conservando las
         * filas existentes.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite needs a DEFAULT to add a NOT NULL column to a table with rows; existing
                // rows get createdElapsed 0 and bootCount -1.
                db.execSQL("ALTER TABLE pending_actions ADD COLUMN createdElapsed INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE pending_actions ADD COLUMN bootCount INTEGER NOT NULL DEFAULT -1")
            }
        }

        /**
         * NOTA: en upgrades desde v1..4 Room destruye la DB completa (cache,
         * notificaciones, reportes y cola de acciones pendientes), así que se
         * pierden operaciones sin sincronizar. A partir de v5 la migración está
         * soportada.
         *
         * El callback de abajo loguea cuando Room efectivamente destruye la DB
         * (onDestructiveMigration) para que aparezca en logcat y sea detectable si
         * algún día corremos con un upgrade sin Migration explícita.
         */
        private const val TAG = "AppDatabase"

        private val destructiveMigrationCallback = object : RoomDatabase.Callback() {
            override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                // Room fires this only when it drops and recreates the tables, which the builder
                // allows just for upgrades from 1..4.
                super.onDestructiveMigration(db)
                Log.w(TAG, "onDestructiveMigration: Room recreó la base de datos y se perdieron los datos locales (incluye pending_actions no sincronizadas). Si esto ocurre en v5+ falta una Migration explícita para el bump de versión — ver comentario de cabecera de AppDatabase.kt.")
            }
        }

        /**
         * The volatile read skips the lock once built; the second check inside synchronized stops
         * two threads from building two instances. applicationContext avoids keeping an Activity
         * alive.
         */
        fun get(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext, AppDatabase::class.java, "apptecs.db",
            )
                // v1..4 se recrean; v5 → v6 migra agregando createdElapsed y bootCount
                // a pending_actions.
                .fallbackToDestructiveMigrationFrom(1, 2, 3, 4)
                .addMigrations(MIGRATION_5_6)
                .addCallback(destructiveMigrationCallback)
                .build().also { INSTANCE = it }
        }
    }
}
