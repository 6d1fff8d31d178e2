/*
 * Holds the resulting nap code and an optional message.
 */
package com.vellanix.apptecs.data.repo

data class CambiarNapResult(val napCodigo: String?, val mensaje: String? = null)
