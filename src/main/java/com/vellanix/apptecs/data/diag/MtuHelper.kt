package com.vellanix.apptecs.data.diag

import java.net.Inet4Address
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Descubrimiento de MTU mediante ping con el bit DF (don't fragment).
 *
 * El payload del echo es MTU total menos 28 bytes (20 IP + 8 ICMP).
 * Primero se prueba 1500; si el router devuelve ICMP Frag Needed con su MTU de
 * next-hop, se prueba ese valor. Si no, se toma 1280 o 576 como piso y se hace
 * una búsqueda binaria hasta 1500.
 */
object MtuHelper {

    private const val MTU_MAX = 1500
    private const val INTENTOS = 2

    /** Tope de tiempo del descubrimiento completo: no se entra a otro sondeo
     *  si ya se agotó el tiempo asignado. */
    private const val TOPE_MS = 20_000L

    private data class Sondeo(
        val ok: Boolean,
        val routerMtu: Int?,
        val rttMs: Double?,
        val status: MtuStatus,
    )

    /** Resuelve el host a una IPv4 literal. */
    private suspend fun resolverIpv4(host: String): String? = withContext(Dispatchers.IO) {
        /**
         * Resolution is capped at 4 s. An exception or no IPv4 address yields null.
         */
        withTimeoutOrNull(4000) {
            runCatching {
                InetAddress.getAllByName(host)
                    .filterIsInstance<Inet4Address>()
                    .firstOrNull()
                    ?.hostAddress
            }.getOrNull()
        }
    }

    /** Sondeo a un MTU concreto: hasta INTENTOS pings con DF. */
    private suspend fun sondear(ip: String, mtu: Int): Sondeo {
        var ultimo = Sondeo(false, null, null, MtuStatus.TIMEOUT)
        repeat(INTENTOS) {
            val r = PingHelper.ping(
                host = ip,
                count = 1,
                size = mtu - 28,
                dontFragment = true,
                perPingTimeoutSec = 2,
                totalTimeoutMs = 3000,
            )
            when {
                // Success and Frag Needed are final answers. Only a plain timeout is retried.
                r.ok -> return Sondeo(true, null, r.avgMs, MtuStatus.OK)
                r.mtuFragmentation != null ->
                    return Sondeo(false, r.mtuFragmentation, null, MtuStatus.FRAG)
                // Error local → no reintentar.
                r.localError -> return Sondeo(false, null, null, MtuStatus.TIMEOUT)
                else -> ultimo = Sondeo(false, null, null, MtuStatus.TIMEOUT)
            }
        }
        return ultimo
    }

    suspend fun discover(host: String): MtuResult = withContext(Dispatchers.IO) {
        val ip = resolverIpv4(host)
            ?: return@withContext MtuResult(host, null, null, false, error = "Sin dirección IPv4")

        val inicio = System.currentTimeMillis()
        // Checked only before starting a probe, so a probe already running can push the total past
        // TOPE_MS.
        fun hayTiempo() = System.currentTimeMillis() - inicio < TOPE_MS

        val trace = mutableListOf<MtuAttempt>()
        var foundAny = false
        var routerMtu: Int? = null

        suspend fun probar(mtu: Int): Boolean {
            // Lets cancellation stop the search between probes.
            ensureActive()
            val s = sondear(ip, mtu)
            if (s.routerMtu != null) {
                foundAny = true
                // Keeps the smallest next-hop MTU reported across all probes. foundAny is set only
                // when a Frag Needed reply arrives.
                if (routerMtu == null || s.routerMtu < routerMtu!!) routerMtu = s.routerMtu
            }
            // The payload excludes 28 header bytes, so MTU 1500 sends 1472.
            trace += MtuAttempt(mtu, mtu - 28, s.status, s.routerMtu, s.rttMs)
            return s.ok
        }

        var mtuEncontrado: Int? = null

        // ── Primero MTU_MAX; si falla y el router reportó su MTU de next-hop
        //    (Frag Needed), se prueba ese valor. ──
        if (probar(MTU_MAX)) {
            mtuEncontrado = MTU_MAX
        } else {
            // Only a router-reported MTU strictly between 576 and 1500 is tried here. 1500 has
            // already failed, and values at or below 576 are left to the descent.
            val previo = routerMtu?.takeIf { it in 577..<MTU_MAX }
            if (previo != null && hayTiempo() && probar(previo)) {
                mtuEncontrado = previo
            }
        }

        if (mtuEncontrado == null) {
            // ── Descenso: 1280 o 576 como piso y búsqueda binaria hacia arriba ──
            if (hayTiempo()) {
                val piso = when {
                    probar(1280) -> 1280
                    hayTiempo() && probar(576) -> 576
                    else -> null
                }
                if (piso != null) {
                    // Búsqueda binaria entre el piso que pasó y MTU_MAX
                    // en vez de reportar el piso.
                    var bajo: Int = piso
                    var alto = MTU_MAX
                    while (alto - bajo > 1 && hayTiempo()) {
                        // Invariant: bajo has passed and alto has failed (1500 failed first). With
                        // piso 1280 the first midpoint is 1390. The loop ends at alto - bajo == 1,
                        // so bajo is the largest passing size. If time runs out first, bajo is
                        // only a lower bound.
                        val medio = (bajo + alto) / 2
                        if (probar(medio)) bajo = medio else alto = medio
                    }
                    mtuEncontrado = bajo
                }
            }
        }

        val mtu = mtuEncontrado
        MtuResult(
            host = host,
            mtu = mtu,
            payloadSize = mtu?.minus(28),
            foundAny = foundAny,
            routerMtuReported = routerMtu,
            trace = trace.sortedByDescending { it.mtu },
            error = when {
                mtuEncontrado != null -> null
                // Nada respondió (e.g. ICMP filtrado): no se puede medir.
                trace.all { it.status == MtuStatus.TIMEOUT } ->
                    "Sin respuesta a ping con DF (host bloquea ICMP?)"
                else -> "Ningún tamaño pasó sin fragmentar"
            },
        )
    }
}
