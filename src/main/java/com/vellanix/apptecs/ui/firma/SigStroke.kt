/*
 * Models one stroke as an ordered list of Offset points kept in Compose snapshot state.
 */
package com.vellanix.apptecs.ui.firma

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

/**
 * The default is evaluated per construction, so each stroke gets its own list, and changes to it
 * recompose any composable that reads it.
 */
internal data class SigStroke(val points: SnapshotStateList<Offset> = mutableStateListOf())
