/*
 * Keys an assigned tool as "hv_" plus its id, so id 7 yields "hv_7".
 */
package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.data.api.dto.HerramientaAsignadaDto

private object HerramientaKey : (HerramientaAsignadaDto) -> String {
  override fun invoke(herramienta: HerramientaAsignadaDto): String = "hv_${herramienta.id}"
}
