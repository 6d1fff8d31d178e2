package com.vellanix.apptecs.ui.perfil

/** Decisión al pulsar Cerrar sesión. */
enum class DecisionSalida { CERRAR, BLOQUEAR, CONFIRMAR_DESCARTE }
