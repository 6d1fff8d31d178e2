/*
 * Resolves a host name to its IP address strings on the IO dispatcher. The outcome, the elapsed
 * wall-clock time and any error text are packaged into a DnsResult.
 */
package com.vellanix.apptecs.data.diag

import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object DnsHelper {
    
    suspend fun lookup(host: String, timeoutMs: Long = 4000): DnsResult = withContext(Dispatchers.IO) {
        val start = System.currentTimeMillis()
        
        val addressesList = withTimeoutOrNull(timeoutMs) {
            try {
                val allAddr = InetAddress.getAllByName(host)
                allAddr.mapNotNull { 
                    it.hostAddress
                }
            } catch (e: Throwable) {
                // Any lookup exception becomes null, so it is reported the same way as a timeout.
                null
            }
        }
        
        val elapsed = System.currentTimeMillis() - start
        
        if (addressesList == null) {
            return@withContext DnsResult(host, emptyList(), elapsed, false, "Timeout o sin resolver")
        }
        
        // An empty but non-null list counts as a failure with its own message.
        val ok = addressesList.isNotEmpty()
        val errorMsg = if (!ok) "Sin direcciones" else null
        
        return@withContext DnsResult(host, addressesList, elapsed, ok, errorMsg)
    }
}
