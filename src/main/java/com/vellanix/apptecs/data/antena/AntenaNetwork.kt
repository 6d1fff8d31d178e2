package com.vellanix.apptecs.data.antena

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.net.Inet4Address
import javax.net.SocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Utilidades de red y detección de la antena. Elige la red local entre el
 * celular y la antena, sondea destinos TCP y abre la sesión con `RouterOsClient`.
 */
object AntenaNetwork {

    /** IP de plantilla. */
    const val IP_PLANTILLA = "192.168.88.1"

    /** IPs candidato por defecto para descubrimiento puntual. */
    val IPS_UBNT = listOf("192.168.1.1", "192.168.1.20", "192.168.172.1")

    /** WiFi elegido + su gateway. null network → no hay WiFi utilizable. */
    data class WifiNet(val network: Network?, val gateway: String?, val esDefault: Boolean) {
        // Binding sockets to the chosen network sends probes through it even when another network
        // carries the default route. With no network, the process default is used.
        val socketFactory: SocketFactory get() = network?.socketFactory ?: SocketFactory.getDefault()
    }

    /**
     * Escoge la red con salida a la antena:
     *  1. La primera red `TRANSPORT_WIFI` que no sea también `TRANSPORT_VPN`.
     *  2. Si no hay, la primera red `TRANSPORT_ETHERNET`.
     * La gateway es la de la default route IPv4 de esa red.
     */
    fun wifi(ctx: Context): WifiNet {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // 1. Sólo WiFi, nunca una red que también reporte TRANSPORT_VPN.
        var network: Network? = cm.allNetworks.firstOrNull { net ->
            val caps = cm.getNetworkCapabilities(net) ?: return@firstOrNull false
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        }
        // 2. Sin WiFi, se prueba con Ethernet.
        if (network == null) {
            network = cm.allNetworks.firstOrNull { net ->
                cm.getNetworkCapabilities(net)?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            }
        }

        // The gateway stays null when there is no IPv4 default route.
        val gateway = network?.let { net ->
            cm.getLinkProperties(net)?.routes
                ?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }
                ?.gateway?.hostAddress
        }
        // This is true only when the chosen network is also the system's active network.
        return WifiNet(network, gateway, network != null && network == cm.activeNetwork)
    }

    /** `true` si [ip] es una IPv4 privada (RFC1918). */
    fun esPrivada(ip: String): Boolean {
        val p = ip.split(".").mapNotNull { it.toIntOrNull() }
        // Inputs without exactly four numeric parts, such as "192.168.1", are rejected.
        if (p.size != 4) return false
        return when {
            p[0] == 10 -> true
            p[0] == 172 && p[1] in 16..31 -> true
            p[0] == 192 && p[1] == 168 -> true
            else -> false
        }
    }

    /** Destino TCP a sondear: IP + puerto. */
    data class Destino(val ip: String, val port: Int)

    /** Candidatos a sondear: sólo la IP de plantilla. */
    fun candidatos(): List<String> = listOf(IP_PLANTILLA)

    /**
     * Sondea los [destinos] en paralelo y devuelve los que aceptaron la conexión
     * TCP dentro de [timeoutMs]. Usa la factory pasada.
     */
    suspend fun abiertos(
        factory: SocketFactory,
        destinos: List<Destino>,
        timeoutMs: Int = 3_000,
    ): List<Destino> = coroutineScope {
        /**
         * Every destination is probed concurrently on IO, so the total wait is about one timeout,
         * not the sum of all of them.
         */
        destinos.map { destino ->
            async(Dispatchers.IO) {
                val abierto = runCatching {
                    // The socket is closed right after connecting, since only reachability is
                    // measured. Any failure, such as a refusal, an unreachable host or a timeout,
                    // counts as closed.
                    factory.createSocket().use { it.connect(CpeDireccion.de(destino.ip, destino.port), timeoutMs) }
                }.isSuccess
                // The result keeps the input order of the destinations.
                destino to abierto
            }
        }.awaitAll().filter { it.second }.map { it.first }
    }

    /** Abre la sesión con [RouterOsClient] sobre la factory dada, en [Dispatchers.IO]. */
    suspend fun conectar(
        factory: SocketFactory,
        ip: String,
    ): RouterOsClient = withContext(Dispatchers.IO) {
        RouterOsClient.connect(factory, ip)
    }
}
