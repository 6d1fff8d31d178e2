/*
 * Shared no-op for (position, text) selection callbacks: both arguments are discarded and no state
 * changes.
 */
package com.vellanix.apptecs.ui.mapared

internal data object IgnoredSelection : (Int, String) -> Unit {
                                    override fun invoke(posicion: Int, texto: String) {
                                    }
                                }
