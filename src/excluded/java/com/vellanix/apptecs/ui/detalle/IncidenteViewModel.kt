/*
 * Lets the detail screen report incidents through an IncidenteRepository built from the
 * Application, returning the repository's Result unchanged.
 */
package com.vellanix.apptecs.ui.detalle

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.vellanix.apptecs.data.repo.IncidenteRepository

class IncidenteViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = IncidenteRepository(app)

    suspend fun reportar(idReporte: Int, categoria: String, descripcion: String) =
        repo.reportar(idReporte, categoria, descripcion)
}
