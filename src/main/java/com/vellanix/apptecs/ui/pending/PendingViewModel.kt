/*
 * Shows the pending actions from PendingRepository as a StateFlow and passes retry and discard
 * requests on to it, each launched on viewModelScope and cancelled along with the ViewModel.
 */
package com.vellanix.apptecs.ui.pending

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.local.PendingActionEntity
import com.vellanix.apptecs.data.sync.PendingRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PendingViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PendingRepository(app)

    /**
     * Starts as an empty list and keeps the upstream alive for 5000 ms after the last collector
     * stops.
     */
    val items: StateFlow<List<PendingActionEntity>> = repo.observeAll()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun retry(id: Long) { viewModelScope.launch { repo.retryNow(id) } }
    fun retryAll() { viewModelScope.launch { repo.retryAll() } }
    fun discard(id: Long) { viewModelScope.launch { repo.discard(id) } }
}
