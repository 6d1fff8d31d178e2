package com.vellanix.apptecs.ui.perfil

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

// Whether the cash-box cut dialog is shown; starts hidden and survives recreation.
@Suppress("NOTHING_TO_INLINE")
@Composable
internal inline fun MiCajaShowCorteState(): MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }
