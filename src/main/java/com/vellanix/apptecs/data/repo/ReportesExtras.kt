package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.dto.ReporteDto
import com.vellanix.apptecs.data.api.dto.ReporteExtraDto
import com.vellanix.apptecs.data.api.dto.ReporteExtrasLista
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.CacheEntity
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Caché en memoria de los datos extra de los reportes, indexados por id. */
object ReportesExtras {
    private val _mapa = MutableStateFlow<Map<Int, ReporteExtraDto>>(emptyMap())
    val mapa: StateFlow<Map<Int, ReporteExtraDto>> = _mapa.asStateFlow()

    private val adapter: JsonAdapter<ReporteExtrasLista> by lazy {
        CacheRepository.moshi.adapter(ReporteExtrasLista::class.java)
    }

    /** Reemplaza el mapa con los reportes actuales y persiste la lista como
     *  respaldo local. Los errores al guardar se ignoran. */
    suspend fun actualizar(ctx: Context, dtos: List<ReporteDto>) {
        val lista = dtos.map {
            // A null atrasado is stored as false.
            ReporteExtraDto(
                id = it.id,
                titulo_trabajo = it.titulo_trabajo,
                familia = it.familia,
                primera_llegada = it.primera_llegada,
                atrasado = it.atrasado == true,
                te_falta = it.te_falta,
                pasos_hechos = it.pasos_hechos,
                pasos_total = it.pasos_total
            )
        }
        // Published before the save, so a failed write still leaves the new data in memory. With
        // duplicate ids, the last entry wins.
        _mapa.value = lista.associateBy { it.id }
        runCatching {
            AppDatabase.get(ctx.applicationContext).cache().put(
                CacheEntity(KEY, adapter.toJson(ReporteExtrasLista(lista)), System.currentTimeMillis())
            )
        }
    }

    /** Vacía el mapa en memoria. */
    fun limpiar() { _mapa.value = emptyMap() }

    /** Recupera el último mapa persistido si la memoria está vacía. */
    suspend fun cargarGuardado(ctx: Context) {
        if (_mapa.value.isNotEmpty()) return
        runCatching {
            // These returns leave cargarGuardado with the map untouched when nothing is stored or
            // the JSON parses to null.
            val json = AppDatabase.get(ctx.applicationContext).cache().get(KEY)?.json ?: return
            val lista = adapter.fromJson(json)?.items ?: return
            // Checked again after the suspending read: if actualizar filled the map meanwhile, the
            // older saved list must not replace it.
            if (_mapa.value.isEmpty()) _mapa.value = lista.associateBy { it.id }
        }
    }

    private const val KEY = "etapa1_reportes_extras"
}
