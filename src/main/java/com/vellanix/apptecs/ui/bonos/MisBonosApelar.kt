/*
 * Click callback that writes its bono into the shared apelando state, where other composables
 * reading that state can see it.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.runtime.MutableState

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

@Suppress("RedundantConstructorKeyword")
internal class MisBonosApelar(
    private val dto: GarantiaBonoDto,
    private val apelando: MutableState<GarantiaBonoDto?>,
) : () -> Unit {
    override fun invoke() {
        // This overwrites any bono already held and never writes null.
        apelando.value = dto
    }
}
