package com.vellanix.apptecs.ui.mapared.sitio

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.EquipoRackDto

// Estado de la pantalla de racks: pestaña, modo (0 web, 1 imagen), reintentos, equipo abierto.

internal fun getTabState(tab: MutableIntState): Int = tab.intValue
internal fun setTabState(tab: MutableIntState, v: Int) { tab.intValue = v }
internal fun setModoState(modo: MutableIntState, v: Int) { modo.intValue = v }
internal fun getIntentoState(intento: MutableIntState): Int = intento.intValue
internal fun setIntentoState(intento: MutableIntState, v: Int) { intento.intValue = v }
internal fun setAvisoFalloState(avisoFallo: MutableState<Boolean>, v: Boolean) { avisoFallo.value = v }
internal fun setAbiertoState(abierto: MutableState<EquipoRackDto?>, v: EquipoRackDto?) { abierto.value = v }
