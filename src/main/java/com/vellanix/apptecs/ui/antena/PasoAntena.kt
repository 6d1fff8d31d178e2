package com.vellanix.apptecs.ui.antena

/** Las tres fases del asistente de antena. */
enum class PasoAntena { CONECTAR, SECTORIAL, ALINEAR }
