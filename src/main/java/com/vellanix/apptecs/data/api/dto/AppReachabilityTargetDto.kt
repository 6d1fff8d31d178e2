/*
 * Carries a reachability target as read from JSON and converts it into AppReachabilityTarget.
 */
package com.vellanix.apptecs.data.api.dto

import com.vellanix.apptecs.data.diag.AppReachabilityTarget
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppReachabilityTargetDto(
    val name: String?,
    val host: String?,
    val port: Int?,
) {
    /**
     * A null or blank host yields null; otherwise name falls back to the host and port falls back
     * to 443.
     */
    fun toTarget(): AppReachabilityTarget? {
        val normalizedHost = host?.takeIf { it.isNotBlank() } ?: return null
        return AppReachabilityTarget(
            name = name ?: normalizedHost,
            host = normalizedHost,
            port = port ?: 443
        )
    }
}
