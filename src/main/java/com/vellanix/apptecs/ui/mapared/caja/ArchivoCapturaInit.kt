/*
 * Supplies a fresh Compose state holding a nullable string, starting as null.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ArchivoCapturaInit : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
