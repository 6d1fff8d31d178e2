/*
 * Builds a lazy-list key for a case by prefixing its id with caso_.
 */
package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.data.api.dto.KitCasoDto

internal object KitContenidoCasoKey : Function1<KitCasoDto, String> {
  override operator fun invoke(it: KitCasoDto): String = "caso_${it.id}"
}
