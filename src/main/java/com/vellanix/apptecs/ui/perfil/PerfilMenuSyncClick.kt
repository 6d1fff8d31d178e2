/*
 * Each invoke launches a fresh coroutine in scope whose body is a new PerfilMenuSyncJob wrapping
 * pendRepo; repeated calls start separate jobs.
 */
package com.vellanix.apptecs.ui.perfil

import com.vellanix.apptecs.data.sync.PendingRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PerfilMenuSyncClick(
    private val scope: CoroutineScope,
    private val pendRepo: PendingRepository,
) : () -> Unit {
    override fun invoke() {
        scope.launch(block = PerfilMenuSyncJob(pendRepo))
    }
}
