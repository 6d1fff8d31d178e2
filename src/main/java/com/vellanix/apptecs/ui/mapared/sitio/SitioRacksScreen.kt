package com.vellanix.apptecs.ui.mapared.sitio

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.api.dto.EquipoRackDto
import com.vellanix.apptecs.data.api.dto.SitioRacksResponse
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.CancellationException

/**
 * Racks de un sitio (`sitio_racks.php`): una pestaña por rack (y "Fuera de rack" si hay varios),
 * en modo web (el dibujo del servidor) o imagen (la lista de equipos por U). Tocar un equipo
 * muestra sus puertos.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SitioRacksScreen(id: Int, nombre: String, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val tokens = remember { TokenStore(ctx) }
    val resp = remember { mutableStateOf<SitioRacksResponse?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val tab = remember { mutableIntStateOf(0) }
    val modo = remember { mutableIntStateOf(0) }
    val intento = remember { mutableIntStateOf(0) }
    val intentoWeb = remember { mutableIntStateOf(0) }
    val avisoFallo = remember { mutableStateOf(false) }
    val webRef = remember { mutableStateOf<WebView?>(null) }
    val abierto = remember { mutableStateOf<EquipoRackDto?>(null) }
    val soloUso = remember { mutableStateOf(false) }
    val urlDibujo = remember(id) { Servidor.url("https://backend.example/apptecs/api/sitio_racks.php?id=$id&dibujo=1") }
    val encabezados = remember { tokens.getToken()?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap() }

    LaunchedEffect(id, intento.intValue) {
        error.value = null
        try {
            val r = ApiClient.service(tokens).sitioRacks(id)
            if (r.ok == false) error.value = r.error ?: "No se pudieron cargar los racks." else resp.value = r
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            error.value = "Sin conexión: no se pudieron cargar los racks."
        }
    }
    BackHandler(abierto.value != null) { abierto.value = null }

    val racks = resp.value?.racks.orEmpty()
    val fuera = resp.value?.fuera_de_rack.orEmpty()
    val etiquetas = racks.map { it.nombre ?: "Rack ${it.id ?: ""}" } + (if (racks.size > 1 && fuera.isNotEmpty()) listOf("Fuera de rack") else emptyList())
    val sel = getTabState(tab).coerceIn(0, (etiquetas.size - 1).coerceAtLeast(0))
    val esFuera = etiquetas.size > racks.size && sel == racks.size

    Scaffold(
        topBar = {
            TopAppBar(
                title = { SitioRacksTitle(resp.value, nombre).invoke() },
                navigationIcon = { SitioRacksBackButton { if (abierto.value != null) abierto.value = null else onBack() }.invoke() },
                actions = { SitioRacksActions(urlDibujo, encabezados, modo, avisoFallo, intentoWeb, webRef, intento).invoke(this) },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            val eq = abierto.value
            if (eq != null) {
                val grupos = eq.grupos.orEmpty()
                LazyColumn(contentPadding = PaddingValues(16.dp)) {
                    item { DetalleEquipoItem(eq, grupos, soloUso) }
                    for (g in grupos) {
                        val puertos = g.puertos.orEmpty().filter { !soloUso.value || !it.estado.equals("libre", true) }
                        item { GrupoTitulo(g) }
                        items(puertos) { pt ->
                            Text(listOfNotNull(pt.nombre, pt.estado, pt.va_a?.let { "→ $it" }, pt.nota).joinToString(" · "),
                                style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
                return@Column
            }
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth().padding(8.dp)) {
                SitioRacksModeButtons(modo, urlDibujo, encabezados, avisoFallo, intentoWeb, webRef).invoke(this)
            }
            if (etiquetas.size > 1) PrimaryScrollableTabRow(selectedTabIndex = sel) { SitioRacksTabs(etiquetas, tab) }
            if (avisoFallo.value) Text("No se pudo abrir el dibujo; se muestra la lista.", Modifier.padding(8.dp), color = MaterialTheme.colorScheme.error)
            when {
                error.value != null -> Column(Modifier.padding(16.dp)) {
                    Text(error.value!!)
                    TextButton(onClick = SitioRacksIncrementoIntento(intento)) { Text("Reintentar") }
                }
                resp.value == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                modo.intValue == 0 -> AndroidView(
                    factory = { c ->
                        WebView(c).apply {
                            webViewClient = object : WebViewClient() {
                                override fun onReceivedError(v: WebView, req: WebResourceRequest, err: WebResourceError) {
                                    if (req.isForMainFrame) SitioRacksAvisoFallo(avisoFallo, modo)()
                                }
                            }
                            SitioRacksWebViewRef(webRef)(this)
                            loadUrl(urlDibujo, encabezados)
                        }
                    },
                    onRelease = { webRef.value = null },
                    modifier = Modifier.fillMaxSize(),
                )
                else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(8.dp),
                    content = SitioRacksLazyContent(racks.getOrNull(sel).takeIf { !esFuera }, esFuera, etiquetas, fuera, abierto))
            }
        }
    }
}
