package com.vellanix.apptecs.data.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

/** Lanza el drenado de la cola ([SyncWorker]) en cuanto haya red. */
object SyncScheduler {
    private const val TRABAJO = "sync_pendientes"

    fun scheduleNow(ctx: Context) {
        val req = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(ctx.applicationContext)
            .enqueueUniqueWork(TRABAJO, ExistingWorkPolicy.KEEP, req)
    }
}
