/*
 * Maps an antenna address to the socket address actually dialled. Without the system property, the
 * given IP and port are used unchanged. With it, every IP is replaced by the property's host, and
 * the listed ports are swapped.
 */
package com.vellanix.apptecs.data.antena

import java.net.InetSocketAddress

/**
 * Único punto que decide adónde van las direcciones de antena del código (192.168.88.1:8728,
 * 192.168.1.20:22 ...). Con la propiedad del sistema `apptecs.cpe` (p. ej.
 * `127.0.0.1:22=2222,8728=18728`) toda IP de antena va a ese host y cada puerto nombrado a su
 * reemplazo; sin ella queda la dirección tal como está escrita.
 */
object CpeDireccion {
    const val PROPIEDAD = "apptecs.cpe"

    fun de(ip: String, puerto: Int): InetSocketAddress {
        val v = System.getProperty(PROPIEDAD) ?: return InetSocketAddress(ip, puerto)
        val puertos = v.substringAfter(':', "").split(',').filter { '=' in it }
            .associate { it.substringBefore('=').trim().toInt() to it.substringAfter('=').trim().toInt() }
        return InetSocketAddress(v.substringBefore(':'), puertos[puerto] ?: puerto)
    }
}
