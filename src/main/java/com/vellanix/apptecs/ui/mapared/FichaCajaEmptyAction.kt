/*
 * Shared no-op callback for places that require a () -> Unit but need no action.
 */
package com.vellanix.apptecs.ui.mapared

internal data object FichaCajaEmptyAction : () -> Unit {
                            override fun invoke() {
                            }
                        }
