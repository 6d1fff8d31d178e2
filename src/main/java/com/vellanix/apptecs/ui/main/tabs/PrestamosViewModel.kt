/*
 * Fetches the PrestamoDto list from PrestamosRepository on creation and on each refresh, and
 * exposes progress, items or an error text through a read-only StateFlow.
 */
package com.vellanix.apptecs.ui.main.tabs

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.vellanix.apptecs.data.repo.PrestamosRepository
import com.vellanix.apptecs.ui.recursos.textoErrorRed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PrestamosViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = PrestamosRepository(app)

    private val _state = MutableStateFlow(PrestamosUiState())
    val state: StateFlow<PrestamosUiState> = _state.asStateFlow()

    init { refresh() }

    fun refresh() {
        // A call made while loading is true returns at once, so requests don't overlap.
        if (_state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            // On failure the earlier list is kept, and only loading and error change.
            repo.list()
                .onSuccess { _state.value = _state.value.copy(loading = false, prestamos = it) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = textoErrorRed(it.localizedMessage)) }
        }
    }
}
