package com.vellanix.apptecs.ui.mapared.caja

// Causa de un fallo: ninguno, de red o del servidor.
internal enum class Fallo { NINGUNO, RED, SERVIDOR }
