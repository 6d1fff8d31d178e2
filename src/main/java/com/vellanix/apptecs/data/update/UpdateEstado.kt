package com.vellanix.apptecs.data.update

/** Estado compartido del flujo de actualización. */
object UpdateEstado {
    /** true mientras Inicio está en pantalla con la ventana con foco: solo ahí se ofrece actualizar. */
    @Volatile var enInicio: Boolean = false
}
