/*
 * A two-argument callback that takes latitude and then longitude; calling it leaves all state
 * unchanged.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.internal.Lambda

internal object MapaTabOnCenterChange : Lambda<Unit>(2), Function2<Double, Double, Unit> {
    override fun invoke(
        lat: Double,
        lng: Double,
    ) {
    }
}
