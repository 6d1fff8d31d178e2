package com.vellanix.apptecs.data.diag

import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Traceroute:
 *
 * - Bis zu `MAX_HOPS` TTLs, in Batches parallel geprobt.
 * - Frühabbruch sobald die finale Antwort vom Zielhost kommt.
 *
 * Phase 2:
 * - Nach der Traceroute: pro IP ein Quality-Ping (5 Pakete) → Jitter + Verlust-%.
 * - Paralleler Reverse-DNS: alle Hop-IPs werden gleichzeitig aufgelöst.
 */
object TracerouteHelper {
    private const val MAX_HOPS = 25
    private const val PROBES_PER_HOP = 3

    /**
     * @param host Ziel-Hostname/IP.
     * @param progressFlow Optionaler StateFlow: bei JEDER neuen Hop-Antwort wird der
     *   bisher gesammelte Hop-Stand sortiert + ttl-gefiltert dort abgelegt.
     */
    suspend fun trace(
        host: String,
        progressFlow: MutableStateFlow<List<TracerouteHop>>? = null,
    ): List<TracerouteHop> = withContext(Dispatchers.IO) {
        val hops = mutableListOf<TracerouteHop>()
        var finalTtl = MAX_HOPS
        var reached = false

        // Batch von 6 gleichzeitigen TTL-Probes.
        val batchSize = 6
        // 25 TTLs in batches of 6 give five batches: four of 6 TTLs and a last one holding only
        // TTL 25.
        for (batch in (1..MAX_HOPS).chunked(batchSize)) {
            ensureActive()
            // Stops only between batches, so up to five TTLs past the target may still be probed.
            // For example, if TTL 8 is reached in batch 7..12, TTLs 9 to 12 are dropped by the
            // filter.
            if (reached) break

            val results = coroutineScope {
                batch.map { ttl ->
                    async {
                        val r = PingHelper.ping(
                            host, count = 1, ttl = ttl,
                            perPingTimeoutSec = 2, totalTimeoutMs = 4000L
                        )
                        ttl to r
                    }
                }.awaitAll()
            }

            for ((ttl, r) in results) {
                val ip = when {
                    // A successful reply means the target itself answered. Later TTLs in the same
                    // batch succeed too, so finalTtl keeps the smallest successful TTL and hops
                    // above it are filtered out.
                    r.ok -> { if (!reached || ttl < finalTtl) finalTtl = ttl; reached = true; host }
                    else -> r.firstHopIp
                }
                hops += TracerouteHop(ttl = ttl, ip = ip, avgMs = r.avgMs, isDestination = r.ok)
                // Live-Update: Liste sortieren + ttl-gefiltert ausgeben
                progressFlow?.let { flow ->
                    flow.value = hops
                        .sortedBy { it.ttl }
                        .filter { it.ttl <= finalTtl }
                }
            }
        }

        // Hops sortiert + auf erreichte ttl limitiert
        val finished = hops.sortedBy { it.ttl }.filter { it.ttl <= finalTtl }

        // Phase 2: Quality-Ping (Jitter + Verlust-%) pro unique IP
        val withIps = finished.filter { !it.ip.isNullOrBlank() }
        val qualityByIp = coroutineScope {
            // Each IP is pinged once, even if it answers at several TTLs.
            withIps.distinctBy { it.ip }.map { hop ->
                async {
                    val ip = hop.ip!!
                    ip to PingHelper.ping(ip, count = 5, perPingTimeoutSec = 2, totalTimeoutMs = 12_000L)
                }
            }.awaitAll()
        }.toMap()

        val withQuality = finished.map { hop ->
            val q = qualityByIp[hop.ip]
            // Keeps the single-probe time when the quality ping returned no average.
            if (q != null) hop.copy(
                avgMs = q.avgMs ?: hop.avgMs,
                jitterMs = q.jitterMs,
                lossPct = q.lossPct
            ) else hop
        }
        // Publishes quality results before reverse DNS finishes.
        progressFlow?.value = withQuality

        // Parallele Reverse-DNS – alle Hop-IPs gleichzeitig, je höchstens 1500 ms
        val rdnsByIp = coroutineScope {
            withIps.distinctBy { it.ip }.map { hop ->
                async {
                    val ip = hop.ip!!
                    ip to runCatching {
                        withTimeoutOrNull(1500) {
                            // hostName is set only when lookup yields a name different from the IP
                            // text.
                            InetAddress.getByName(ip).canonicalHostName.takeIf { it.isNotBlank() && it != ip }
                        }
                    }.getOrNull()
                }
            }.awaitAll()
        }.toMap()

        val result = withQuality.map { it.copy(hostname = rdnsByIp[it.ip]) }
        progressFlow?.value = result
        result
    }
}
