package com.vellanix.apptecs.data.antena

data class Lease(
    val ip: String,
    val mac: String?,
    val hostName: String?,
    val activo: Boolean,
) {
    /** Parece un repetidor/router. Heurística por hostname. */
    val pareceRouter: Boolean
        get() = hostName != null && ROUTER_HOSTNAME.containsMatchIn(hostName)

    /** Parece una persona (móvil, laptop). Heurística por hostname. */
    val parecePersona: Boolean
        get() = hostName != null && PERSONA_HOSTNAME.containsMatchIn(hostName)

    companion object {
        // Both patterns match anywhere in the hostname and ignore case, so one lease can count as
        // both router and person.
        val ROUTER_HOSTNAME = Regex("(EN020|WR8|WR9|Archer|MW30|XN020|XC220)", RegexOption.IGNORE_CASE)
        val PERSONA_HOSTNAME = Regex("(DESKTOP-|LAPTOP|android|iPhone|iPad|Galaxy|Redmi|HUAWEI-|PC-)", RegexOption.IGNORE_CASE)
    }
}
