/*
 * Keys a kit as "kv_" followed by the value of its kit field.
 */
package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.data.api.dto.KitDto

private object KitKey : (KitDto) -> String {
  override fun invoke(kit: KitDto): String = "kv_${kit.kit}"
}
