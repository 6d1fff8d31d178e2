package com.vellanix.apptecs.data.antena

/** Marca de CPE. */
enum class MarcaCpe(val nombre: String) { MIKROTIK("MikroTik"), UBIQUITI("Ubiquiti") }
