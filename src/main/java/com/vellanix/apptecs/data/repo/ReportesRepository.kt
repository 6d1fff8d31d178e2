package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.ReporteDto
import com.vellanix.apptecs.data.api.dto.ReportesAuxObject
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.data.local.toEntity
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Repo de reportes.
 * refresh() normaliza la respuesta (array plano o {responsable, reportes}) y la cachea en Room.
 */
class ReportesRepository(context: Context) {

    private val ctx = context.applicationContext
    private val api = ApiClient.service(TokenStore(ctx))
    private val dao = AppDatabase.get(ctx).reportes()
    private val moshi = Moshi.Builder().build()

    fun observe(): Flow<List<ReporteEntity>> = dao.observe()

    suspend fun refresh(): Result<ReportesMeta> = withContext(Dispatchers.IO) {
        try {
            // la API devuelve array plano o {responsable, reportes}
            val (meta, porParticipar) = parse(api.reportesRaw().string().trim())

            // Reached only after parsing succeeds, so a failed fetch or parse leaves the previous
            // cache untouched. An empty response still clears it.
            dao.replaceAll(porParticipar.map { it.toEntity() })
            // Los extras se actualizan aparte; si fallan, el refresh sigue siendo exitoso.
            runCatching { ReportesExtras.actualizar(ctx, porParticipar) }

            Result.success(meta)
        } catch (e: Throwable) {
            // Any failure in the fetch, parse or database write is returned as a failed Result
            // instead of being thrown.
            Result.failure(e)
        }
    }

    /**
     * Tolera las 2 formas que puede devolver la API:
     * - Array plano `[...]`.
     * - Objeto `{ "responsable": {...}, "reportes": [...] }`.
     */
    private fun parse(json: String): Pair<ReportesMeta, List<ReporteDto>> {
        // A blank body, after the trim above, means no reports and default meta.
        if (json.isEmpty()) return ReportesMeta() to emptyList()
        // Anything not starting with "[" is read as the object form.
        return if (json.startsWith("[")) {
            val type = Types.newParameterizedType(List::class.java, ReporteDto::class.java)
            val plano = moshi.adapter<List<ReporteDto>>(type).fromJson(json).orEmpty()
            ReportesMeta() to plano
        } else {
            val aux = moshi.adapter(ReportesAuxObject::class.java).fromJson(json)
            // Only the object form says whether the user is an auxiliar and who is responsable.
            if (aux != null) ReportesMeta(auxiliar = aux.auxiliar, responsable = aux.responsable) to aux.reportes
            else ReportesMeta() to emptyList()
        }
    }
}
