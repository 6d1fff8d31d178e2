/*
 * Renders one RapidezBonoDto row of a lazy list: invoke takes the entry at index and passes
 * RapidezCard that entry, the response's motivos_rapidez and a ClasicaRapidezApelar.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.RapidezBonoDto

/**
 * Each ClasicaRapidezApelar built here wraps the same apelandoRapidez state object.
 */
class ClasicaRapidezItem4(private val items: List<RapidezBonoDto>, private val d: MisBonosResponse, private val apelandoRapidez: MutableState<Boolean>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        RapidezCard(
            dto, d.motivos_rapidez,
            ClasicaRapidezApelar(dto, apelandoRapidez))
    }
}
