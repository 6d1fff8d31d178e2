package com.vellanix.apptecs.data.antena

data class Router8888(val regla: Regla8888?, val leases: List<Lease>, val sugerido: Lease?, val wanIface: String?) {
    /**
     * True only when an enabled rule forwards to port 8888 and its target IP matches an active
     * lease.
     */
    val ok get() = regla != null && !regla.deshabilitada && regla.toPorts == "8888" &&
            leases.any { it.activo && it.ip == regla.toAddresses }

    /**
     * Elige el router automáticamente entre los leases activos, excluyendo IPs ya tomadas.
     * null si no hay candidato o hay ambigüedad. Una "persona" NUNCA es candidato.
     */
    fun candidatoAutomatico(excluir: Set<String> = emptySet()): Lease? {
        val candidatos = leases.filter { it.activo && it.ip !in excluir }
        // Si hay un único candidato que parece router, es él.
        val routers = candidatos.filter { it.pareceRouter }
        // singleOrNull yields null for zero or several routers; the next check tells those apart.
        routers.singleOrNull()?.let { return it }
        if (candidatos.any { it.pareceRouter }) return null  // >1 router → ambiguo
        // Sin señal de router: solo si hay un único candidato no-persona, tomarlo; si no, null.
        return candidatos.singleOrNull()?.takeIf { !it.parecePersona }
    }
}
