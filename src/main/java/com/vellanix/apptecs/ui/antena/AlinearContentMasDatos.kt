/*
 * Remembers a Boolean state, starting false, that keeps its value across recompositions of the
 * calling composable.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

@Composable private fun alinearContentMasDatos(): MutableState<Boolean> = remember { mutableStateOf(false) }
