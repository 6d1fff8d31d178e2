/*
 * Maps a vehicle alert to a string key: its titulo prefixed with "a_".
 */
package com.vellanix.apptecs.ui.recursos

private object AlertaVehiculoKey : (AlertaVehiculo) -> String {
  override fun invoke(alerta: AlertaVehiculo): String = "a_${alerta.titulo}"
}
