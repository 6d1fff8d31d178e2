package com.vellanix.apptecs.ui.perfil

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

// Whether an equipment row is expanded; starts collapsed and survives recreation.
@Suppress("NOTHING_TO_INLINE")
@Composable
internal inline fun EquipoRenglonAbiertoState(): MutableState<Boolean> =
  rememberSaveable { mutableStateOf(false) }
