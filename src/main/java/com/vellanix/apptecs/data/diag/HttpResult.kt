/*
 * Outcome of one HTTP check, with optional status code and error text.
 */
package com.vellanix.apptecs.data.diag

data class HttpResult(
    val url: String,
    val statusCode: Int?,
    val elapsedMs: Long,
    val ok: Boolean,
    val error: String? = null
)
