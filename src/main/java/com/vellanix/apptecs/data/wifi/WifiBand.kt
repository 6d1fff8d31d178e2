package com.vellanix.apptecs.data.wifi

/** Banda de operación inferida a partir de la frecuencia del AP. */
enum class WifiBand { B24, B5, B6 }
