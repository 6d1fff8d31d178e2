package com.vellanix.apptecs.data.diag

/** Resultado del descubrimiento de MTU hacia [host]; [mtu] null si ningún tamaño pasó. */
data class MtuResult(
    val host: String,
    val mtu: Int?,
    val payloadSize: Int?,
    val foundAny: Boolean,
    val routerMtuReported: Int? = null,
    val trace: List<MtuAttempt> = emptyList(),
    val error: String? = null,
)

/** Cómo terminó un sondeo con DF. */
enum class MtuStatus { OK, FRAG, TIMEOUT }

/** Un sondeo del descubrimiento: tamaño total, payload del echo, estado, MTU del router y RTT. */
data class MtuAttempt(
    val mtu: Int,
    val payload: Int,
    val status: MtuStatus,
    val routerMtu: Int?,
    val rttMs: Double?,
)
