package com.vellanix.apptecs.data.update

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Dónde está el técnico: el aviso de actualización solo se muestra estando en Inicio. */
object UpdateEstado {
    var enInicio by mutableStateOf(false)
}
