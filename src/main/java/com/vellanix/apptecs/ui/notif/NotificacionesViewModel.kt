/*
 * Exposes the repository's notifications to the UI as a StateFlow and passes mark-read requests on
 * to the repository, each launched on viewModelScope without waiting for the result.
 */
package com.vellanix.apptecs.ui.notif

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.local.NotificacionEntity
import com.vellanix.apptecs.data.repo.NotificacionesRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotificacionesViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = NotificacionesRepository(app)

    /**
     * Emits emptyList() until the repository's first value and keeps collecting for 5000 ms after
     * the last subscriber leaves, so a quick resubscribe reuses the running upstream.
     */
    val list: StateFlow<List<NotificacionEntity>> = repo.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun markRead(id: Long) { viewModelScope.launch { repo.markRead(id) } }
    fun markAllRead() { viewModelScope.launch { repo.markAllRead() } }
}
