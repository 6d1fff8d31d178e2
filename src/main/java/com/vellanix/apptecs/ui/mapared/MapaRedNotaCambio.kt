/*
 * Note change callback that keeps only the first 30 characters. Example: a 45-character input is
 * stored as its first 30; shorter input is stored unchanged.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.MutableState

class MapaRedNotaCambio(
    private val notaCe: MutableState<String>
) : (String) -> Unit {

    override fun invoke(it: String) {
        setNotaCe(notaCe, it.take(30))
    }
}
