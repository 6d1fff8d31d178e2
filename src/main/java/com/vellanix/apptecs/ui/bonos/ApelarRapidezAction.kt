/*
 * Invoking this callback writes its RapidezBonoDto into apelandoRapidez, so anything reading that
 * state sees the chosen item; calling it again just rewrites the same value.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

import com.vellanix.apptecs.data.api.dto.RapidezBonoDto

private class ApelarRapidezAction(
    private val dto: RapidezBonoDto,
    private val apelandoRapidez: MutableState<RapidezBonoDto?>,
) : () -> Unit {
    override fun invoke() {
        apelandoRapidez.value = dto
    }
}
