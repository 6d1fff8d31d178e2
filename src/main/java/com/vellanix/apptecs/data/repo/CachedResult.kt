/*
 * Carries one lookup's value, origin, timestamp and any error.
 */
package com.vellanix.apptecs.data.repo

data class CachedResult<T>(
    val data: T?,
    val fromCache: Boolean,
    val fetchedAt: Long?,
    val error: Throwable?,
) {
    val ok: Boolean get() = data != null
}
