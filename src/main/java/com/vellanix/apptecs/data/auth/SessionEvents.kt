/*
 * Passes session-end events from ApiClient to collectors. tryEmit never suspends. An event sent
 * while no collector is active, or once eight are already buffered, is dropped.
 */
package com.vellanix.apptecs.data.auth

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Canal de eventos de sesión: ApiClient emite, MainActivity escucha y manda al login. */
object SessionEvents {
    private val _events = MutableSharedFlow<SessionEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<SessionEvent> = _events.asSharedFlow()

    fun emit(e: SessionEvent) {
        _events.tryEmit(e)
    }
}
