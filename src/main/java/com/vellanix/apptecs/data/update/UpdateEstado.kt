package com.vellanix.apptecs.data.update

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** true mientras Inicio está en pantalla con la ventana con foco: solo ahí se ofrece actualizar. */
object UpdateEstado {
    var enInicio by mutableStateOf(false)
}
