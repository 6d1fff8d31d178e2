package com.vellanix.apptecs.ui.main.tabs

// Etapas ordenadas del flujo del diagnóstico.

enum class DiagStage { IDLE, LOCAL, PING, MTU, TRACE, TIER2, SPEEDTEST, LAN_SCAN, DONE }
