package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.data.api.dto.VehiculoRecursoDto
import com.vellanix.apptecs.ui.components.StatusTone
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Un aviso del vehículo (seguro, verificación, servicio); [titulo] no se repite entre avisos. */
data class AlertaVehiculo(val titulo: String, val detalle: String, val tone: StatusTone)

/** Días de anticipación con que una fecha por vencer ya se avisa. */
private const val AVISAR_DIAS = 30L

/**
 * Avisos del vehículo: seguro y verificación vencidos o por vencer, servicio atrasado por fecha
 * o por kilómetros. Las fechas que no se entienden no avisan.
 */
fun calcularAlertas(v: VehiculoRecursoDto): List<AlertaVehiculo> {
    val hoy = LocalDate.now()
    val alertas = mutableListOf<AlertaVehiculo>()
    fun porFecha(fecha: String?, que: String, vencidoTxt: String) {
        val f = fecha?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: return
        val dias = ChronoUnit.DAYS.between(hoy, f)
        when {
            dias < 0 -> alertas += AlertaVehiculo("$que $vencidoTxt", "Desde el ${fechaCorta(fecha)}", StatusTone.BAD)
            dias <= AVISAR_DIAS -> alertas += AlertaVehiculo("$que por vencer", "Vence el ${fechaCorta(fecha)} (en $dias días)", StatusTone.WARN)
        }
    }
    porFecha(v.vigencia_seguro, "Seguro", "vencido")
    porFecha(v.vigencia_verificacion, "Verificación", "vencida")
    porFecha(v.proximo_servicio, "Servicio", "atrasado")
    val km = v.km_actual
    val ultimo = v.km_ultimo_servicio
    val intervalo = v.intervalo_servicio_km
    if (km != null && ultimo != null && intervalo != null && intervalo > 0 && km - ultimo >= intervalo) {
        alertas += AlertaVehiculo("Toca servicio por kilometraje", "Llevas ${km - ultimo} km desde el último servicio (cada $intervalo km)", StatusTone.WARN)
    }
    return alertas
}
