/*
 * Suspending action that hands off to the pending repository's retryAll when invoked.
 */
package com.vellanix.apptecs.ui.perfil

import com.vellanix.apptecs.data.sync.PendingRepository

private class PendingRetryAction(
    private val pendRepo: PendingRepository
) {
    suspend operator fun invoke() {
        pendRepo.retryAll()
    }
}
