package com.vellanix.apptecs.data.sync

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Bus mínimo de eventos de drenado: emite el `kind` de un tipo de acción que acaba de
 * salir de la cola.
 */
object SyncEvents {
    /**
     * Without replay, events sent while nobody collects are lost. tryEmit returns false when the
     * 16-slot buffer is full, and that event is dropped.
     */
    private val _drained = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val drained: SharedFlow<String> = _drained.asSharedFlow()

    fun emitDrained(kind: String) {
        _drained.tryEmit(kind)
    }
}
