/*
 * Adds one HerramientaCard per assigned tool to a lazy list.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyListScope

import com.vellanix.apptecs.data.api.dto.HerramientaAsignadaDto

internal class HerramientasListContent(private val items: List<HerramientaAsignadaDto>) : (LazyListScope) -> Unit {
    override fun invoke(p1: LazyListScope) {
        // Id 7 becomes key "ht_7"; keys must be unique, so duplicate ids fail.
        p1.items(items.size, { "ht_${items[it].id}" }, { null }) { HerramientaCard(items[it]) }
    }
}
