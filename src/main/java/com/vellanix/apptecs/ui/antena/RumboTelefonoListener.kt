/*
 * Turns rotation-vector sensor events into a smoothed heading in degrees, written to rumbo, and
 * raises calibrar when accuracy is low. Each event builds a rotation matrix in rot, reads the
 * azimuth from ori, adds the local declination when latS and lonS both hold a position, then
 * low-pass filters the angle. The arrays are reused on every event.
 */
package com.vellanix.apptecs.ui.antena

import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.math.abs

class RumboTelefonoListener internal constructor(
    private val rot: FloatArray,
    private val rot2: FloatArray,
    private val ori: FloatArray,
    private val calibrar: MutableState<Boolean>,
    private val latS: State<Double?>,
    private val lonS: State<Double?>,
    private val rumbo: MutableFloatState
) : SensorEventListener {

    override fun onSensorChanged(ev: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(rot, ev.values)
        // A small |rot[8]| means the screen is tilted far from horizontal, so X and Z are remapped
        // before the azimuth is read.
        if (abs(rot[8]) < 0.7f) {
            SensorManager.remapCoordinateSystem(rot, SensorManager.AXIS_X, SensorManager.AXIS_Z, rot2)
            SensorManager.getOrientation(rot2, ori)
        } else {
            SensorManager.getOrientation(rot, ori)
        }
        calibrar.value = ev.accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW

        // Rumbo magnético (brújula) y, si tenemos la posición propia, corregido por
        // la declinación magnética local -> rumbo geográfico (verdadero).
        val magRumbo = Math.toDegrees(ori[0].toDouble()).toFloat()
        val lat0 = latS.value
        val lon0 = lonS.value
        var r = if (lat0 != null && lon0 != null) {
            magRumbo + GeomagneticField(
                lat0.toFloat(), lon0.toFloat(), 0f, System.currentTimeMillis()
            ).declination
        } else magRumbo
        // Adding 360 first keeps negative angles in range: -20 becomes 340.
        r = (r + 360f) % 360f

        // Filtro paso-bajo circular para evitar el temblor del sensor:
        // se suaviza el ángulo por el camino corto.
        rumbo.floatValue = if (rumbo.floatValue.isNaN()) r else {
            // Signed shortest turn in -180..180: from 350 to 10 gives 20, and each event moves 15%
            // of it.
            val diff = ((r - rumbo.floatValue + 540f) % 360f) - 180f
            (rumbo.floatValue + 0.15f * diff + 360f) % 360f
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        calibrar.value = accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW
    }
}
