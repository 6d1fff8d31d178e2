package com.vellanix.apptecs.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Queued actions, one row each. id 0 lets Room assign the key on insert. The defaults make a new
 * row due at once, with no attempts yet.
 */
@Entity(tableName = "pending_actions")
data class PendingActionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    /** Tipo de acción. */
    val kind: String,
    /** Cuerpo JSON listo para enviar al API (si aplica). */
    val bodyJson: String?,
    /** Paths locales de archivos (para uploads). */
    val filePaths: String?,
    /** Idempotency key de la acción. */
    val idemKey: String,
    /** Epoch ms cuando se encoló. */
    val createdAt: Long,
    /** Intentos hasta ahora. */
    val attemptCount: Int = 0,
    /** pending, in_progress, failed o failed_forever. */
    val status: String = "pending",
    /** Acción padre que debe enviarse antes (null si no depende de otra). */
    val pendingActionId: Long? = null,
    val lastError: String? = null,
    /** Próximo intento permitido (epoch ms). */
    val nextAttemptAt: Long = 0L,
    /** Tiempo transcurrido al encolar. */
    val createdElapsed: Long = 0L,
    /** Boot count cuando se encoló (-1 si no se conoce). */
    val bootCount: Int = -1
)
