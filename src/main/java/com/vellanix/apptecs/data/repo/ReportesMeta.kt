package com.vellanix.apptecs.data.repo

/** Metadatos de los reportes sobre el rol del usuario. */
data class ReportesMeta(
    /** `true` si el usuario es auxiliar. */
    val auxiliar: Boolean = false,
    /** Responsable asignado, o `null` si no hay. */
    val responsable: String? = null,
)
