package com.vellanix.apptecs.data.repo

/** Resultado de subir una foto. url puede ser null;
 *  enCola = true cuando quedó en cola para subirse después. */
data class SubidaFoto(val url: String?, val enCola: Boolean)
