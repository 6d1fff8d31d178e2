/*
 * Looks up the router set on the antenna, giving null instead of an exception.
 */
package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Router8888

import kotlinx.coroutines.CoroutineScope

class AutoReglaRouterLookupAlt(private val scope: CoroutineScope) {
    suspend operator fun invoke(cpe: AntenaCpe, info: CpeInfo): Router8888? {
        // Any failure of router8888 is swallowed here and reported as null.
        return runCatching { cpe.router8888(info) }.getOrNull()
    }
}
