/*
 * Records a finished antenna alignment as an "alineacion"/"ok" event, sending the final link
 * readings as JSON alongside a readable summary sentence.
 */
package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.Enlace
import org.json.JSONObject

/** Registra el evento de alineación terminada. */
internal suspend fun AntenaViewModel.terminarAlineacionOk(alineacion: AntenaViewModel.Alineacion, enlace: Enlace) {
        // Uses the title of the alignment's chosen sector, falling back to the link's SSID when no
        // sector is set.
        val sectorTitulo = alineacion.sector?.titulo ?: enlace.ssid
        // The non-null assertion on signal throws before anything is recorded if the link has no
        // signal; maximum, expected and SNR appear in the text via toInt() only when non-null.
        repo.evento(
            "alineacion", "ok", idServicio, idReporte, cpeRef(),
            JSONObject()
                .put("senal", enlace.signal!!)
                .put("maximo", alineacion.maximo)
                .put("esperada", alineacion.esperada)
                .put("ch0", enlace.ch0).put("ch1", enlace.ch1)
                .put("snr", enlace.snr).put("ccq", enlace.txCcq)
                .put("sector", alineacion.sector?.id),
            "alineó la antena hacia $sectorTitulo: señal final ${enlace.signal} dBm" +
                "${alineacion.maximo?.let { " (máx ${it.toInt()})" } ?: ""}" +
                "${alineacion.esperada?.let { ", esperada ≈${it.toInt()}" } ?: ""}" +
                "${enlace.snr?.let { ", SNR ${it.toInt()}" } ?: ""}",
        )
    }
