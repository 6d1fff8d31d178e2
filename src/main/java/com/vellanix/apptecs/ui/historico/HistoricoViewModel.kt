/*
 * Loads one report's comments, signature and checklist from two repositories and publishes them as
 * a StateFlow for the screen. A load starts once from init. Callers may call load again to
 * refresh.
 */
package com.vellanix.apptecs.ui.historico

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.vellanix.apptecs.data.repo.ComentariosRepository
import com.vellanix.apptecs.data.repo.EvidenciaRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HistoricoViewModel(app: Application, private val idReporte: Int) : AndroidViewModel(app) {
    private val comRepo = ComentariosRepository(app)
    private val eviRepo = EvidenciaRepository(app)
    private val _state = MutableStateFlow(HistoricoState())
    val state: StateFlow<HistoricoState> = _state.asStateFlow()

    init { load() }

    fun load() {
        // Skips the call while a load is running, so fetches are not doubled. A non-positive id
        // never loads and leaves the default state.
        if (_state.value.loading || idReporte <= 0) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // The fetches run one after the other: the checklist is requested only after the
            // comments call returns.
            val comentariosResult = comRepo.listWithFirma(idReporte)
            // A failed comments call yields an empty list and a null signature, replacing any
            // earlier values.
            val comentarios = comentariosResult.getOrNull()?.first ?: emptyList()
            val firma = comentariosResult.getOrNull()?.second
            val checklist = eviRepo.checklist(idReporte).getOrNull()
            // The error is "Sin datos" only when both sources gave nothing. For example, if the
            // comments fail but the checklist arrives, the error is null and the placeholder text
            // shows.
            _state.value = _state.value.copy(
                loading = false,
                comentarios = comentarios,
                firma = firma,
                evidencia = checklist,
                error = if (comentariosResult.getOrNull() == null && checklist == null) "Sin datos" else null
            )
        }
    }
}
