package com.vellanix.apptecs.data.diag

/** Phase of the speedtest. */
enum class SpeedtestPhase { IDLE, DOWNLOAD, UPLOAD, DONE }
