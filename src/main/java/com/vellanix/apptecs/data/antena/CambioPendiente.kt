/*
 * Holds a pending change's untyped data with the previous, possibly null, SSID.
 */
package com.vellanix.apptecs.data.antena

data class CambioPendiente(val ssidAntes: String?, val datos: Any)
