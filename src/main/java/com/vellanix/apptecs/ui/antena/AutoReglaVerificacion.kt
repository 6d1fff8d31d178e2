/*
 * Points the antenna at the given router, using the IP from the stored lease, and reports success
 * as a boolean.
 */
package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Lease
import com.vellanix.apptecs.data.antena.Router8888

import kotlinx.coroutines.CoroutineScope

class AutoReglaVerificacion(private val scope: CoroutineScope, private val router: Router8888, private val lease: Lease) {
    suspend operator fun invoke(cpe: AntenaCpe, info: CpeInfo): Boolean {
        // Every error from apuntar8888 becomes false; unlike ApuntarVerificacion, nothing is
        // rethrown and no UI message is set.
        return runCatching { cpe.apuntar8888(info, router, lease.ip); true }.getOrDefault(false)
    }
}
