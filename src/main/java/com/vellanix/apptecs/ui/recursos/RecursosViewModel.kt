package com.vellanix.apptecs.ui.recursos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.PerfilRepository
import java.io.File
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Recursos del técnico: vehículo y herramientas (mis_recursos.php), kit, actas y adeudos (mi_kit.php). */
class RecursosViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = PerfilRepository(app)

    private val _state = MutableStateFlow(RecursosUiState())
    val state: StateFlow<RecursosUiState> = _state.asStateFlow()

    init {
        refrescar()
    }

    /** Carga recursos y kit a la vez; si uno falla se queda lo que ya había y se dice el error. */
    fun refrescar() {
        if (_state.value.loading) return
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            val rec = async { repo.misRecursos() }
            val kit = async { repo.miKit() }
            val r = rec.await()
            val k = kit.await()
            val fallo = r.exceptionOrNull() ?: k.exceptionOrNull()
            _state.value = _state.value.copy(
                recursos = r.getOrNull() ?: _state.value.recursos,
                kit = k.getOrNull() ?: _state.value.kit,
                loading = false,
                error = fallo?.let { textoErrorRed(it.message) },
            )
        }
    }

    fun refresh() = refrescar()

    /** Solo el kit (actas y adeudos). */
    fun cargarKit() {
        if (_state.value.loading) return
        _state.value = _state.value.copy(loading = true, error = null)
        viewModelScope.launch {
            val k = repo.miKit()
            _state.value = _state.value.copy(
                kit = k.getOrNull() ?: _state.value.kit,
                loading = false,
                error = k.exceptionOrNull()?.let { textoErrorRed(it.message) },
            )
        }
    }

    /** Baja el PDF del acta [idActa] a la caché; uno a la vez. */
    fun bajarActa(idActa: Int, onResult: (Result<File>) -> Unit) {
        if (_state.value.bajando != null) return
        _state.value = _state.value.copy(bajando = idActa)
        viewModelScope.launch {
            val r = repo.actaPdf(idActa)
            _state.value = _state.value.copy(bajando = null)
            onResult(r)
        }
    }
}
