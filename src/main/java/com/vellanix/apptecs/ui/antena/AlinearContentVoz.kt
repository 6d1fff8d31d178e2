/*
 * Remembers a Boolean state, initially true, kept across recompositions; a fresh composition
 * starts it again.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable private fun alinearContentVoz(): MutableState<Boolean> = remember { mutableStateOf(true) }
