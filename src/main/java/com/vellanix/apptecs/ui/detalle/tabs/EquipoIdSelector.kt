/*
 * Maps an EquipoDto to its id and returns it untyped as Any?.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.EquipoDto

import kotlin.jvm.functions.Function1

private object EquipoIdSelector : Function1<EquipoDto, Any?> {
    override fun invoke(p1: EquipoDto): Any? = p1.id
}
