package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Router8888

import kotlinx.coroutines.CoroutineScope

/** Lee el router configurado en la antena; null si la lectura falla. */
class ApuntarRouterLookup(private val scope: CoroutineScope) {
    suspend operator fun invoke(cpe: AntenaCpe, info: CpeInfo): Router8888? {
        // runCatching also catches CancellationException, so a cancelled read returns null instead
        // of propagating.
        return runCatching { cpe.router8888(info) }.getOrNull()
    }
}
