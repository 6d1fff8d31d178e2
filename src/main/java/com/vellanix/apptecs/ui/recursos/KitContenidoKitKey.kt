/*
 * Builds a lazy-list key for a kit by prefixing its kit field with kit_.
 */
package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.data.api.dto.KitDto

internal object KitContenidoKitKey : Function1<KitDto, String> {
  override operator fun invoke(it: KitDto): String = "kit_${it.kit}"
}
