/*
 * Data holder for a kit whose faltan and items fall back to 0 and an empty list.
 */
package com.vellanix.apptecs.data.api.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class KitDto(
    val kit: String,
    val nombre: String,
    val faltan: Int = 0,
    val items: List<KitItemDto> = emptyList(),
)
