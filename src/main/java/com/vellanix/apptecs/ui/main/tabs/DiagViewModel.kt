/*
 * Runs a network diagnostic as a sequence of stages and publishes its progress as one immutable
 * state flow. On creation it looks up the public IP and, when there is one, the client tied to
 * that IP. iniciarDiagnostico keeps the detected IP and client, resets everything else, and
 * launches correr. correr moves from stage to stage through etapa, and each call merges that
 * step's results and moves stage forward. Several checks run concurrently inside correr's
 * coroutineScope, so one failing aborts the whole run. cancel and reset both stop the job, but
 * only the job that is still current marks the state as cancelled.
 */
package com.vellanix.apptecs.ui.main.tabs

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.diag.DiagConfig
import com.vellanix.apptecs.data.diag.DnsHelper
import com.vellanix.apptecs.data.diag.DnsResult
import com.vellanix.apptecs.data.diag.HttpHelper
import com.vellanix.apptecs.data.diag.LanScanHelper
import com.vellanix.apptecs.data.diag.LocalLinkInfo
import com.vellanix.apptecs.data.diag.MtuHelper
import com.vellanix.apptecs.data.diag.PingHelper
import com.vellanix.apptecs.data.diag.PingResult
import com.vellanix.apptecs.data.diag.SpeedtestHelper
import com.vellanix.apptecs.data.diag.TracerouteHelper
import com.vellanix.apptecs.data.diag.ipEnRedVellanix
import com.vellanix.apptecs.data.repo.DiagRepository
import java.net.Inet4Address
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Motor de la pestaña Diagnóstico: detecta la IP y el cliente al entrar, y corre las etapas de
 * [DiagStage] en orden (enlace local, pings, DNS/HTTP/MTU, traceroute, tier 2, speedtest y
 * escaneo LAN) publicando cada resultado en [state].
 */
class DiagViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = DiagRepository(app)
    /**
     * Every write replaces the whole value with a copy, so collectors always see a complete
     * snapshot rather than a half-updated one.
     */
    internal val _state = MutableStateFlow(DiagUiState())
    val state: StateFlow<DiagUiState> = _state.asStateFlow()
    /**
     * Handle of the current run. It is replaced on each start, and the cancellation handler
     * compares against it to tell whether the cancelled coroutine is still the current one.
     */
    private var job: Job? = null

    /**
     * Detection starts as soon as the ViewModel is created, independent of any diagnostic run.
     */
    init { detectar() }

    /** IP pública y cliente de esa IP (tier 2), con la config del servidor. */
    internal fun detectar() = viewModelScope.launch {
        _state.value = _state.value.copy(detectingIp = true)
        repo.cargarConfig()
        // A blank IP is treated the same as a failed request: no IP.
        val ip = repo.myIp().getOrNull()?.takeIf { it.isNotBlank() }
        // detectingCliente is set only when there is an IP. Without one the client lookup below is
        // skipped, and the flag would otherwise never be cleared.
        _state.value = _state.value.copy(
            detectingIp = false, ipDetectada = ip,
            ipFueraRed = ip != null && !ipEnRedVellanix(ip), detectingCliente = ip != null,
        )
        if (ip == null) return@launch
        // A failed lookup leaves cliente null but still clears detectingCliente.
        val cliente = repo.detectByIp(ip).getOrNull()
        _state.value = _state.value.copy(detectingCliente = false, cliente = cliente)
    }

    /** [mobile]: el técnico confirmó correr la prueba con datos móviles. */
    fun iniciarDiagnostico(mobile: Boolean = false) {
        // A second start while a run is active is ignored.
        if (_state.value.running) return
        val previo = _state.value
        // Fresh state for the run: only the IP, its out-of-network flag, cliente and
        // clientePorTrabajo survive. Earlier results and the cancelado/interrumpida flags are
        // cleared.
        _state.value = DiagUiState(
            ipDetectada = previo.ipDetectada, ipFueraRed = previo.ipFueraRed,
            cliente = previo.cliente, clientePorTrabajo = previo.clientePorTrabajo,
            running = true, stage = DiagStage.LOCAL,
        )
        job = viewModelScope.launch {
            try {
                correr()
                _state.value = _state.value.copy(running = false, stage = DiagStage.DONE)
            } catch (e: CancellationException) {
                // Only the coroutine that is still the current job sets cancelado. After reset has
                // cleared job, the stale run must not overwrite the fresh state. Rethrowing keeps
                // cancellation propagating.
                if (job === coroutineContext[Job]) _state.value = _state.value.copy(running = false, cancelado = true)
                throw e
            } catch (t: Throwable) {
                // Any other failure from any stage ends the run with interrumpida and the message.
                // stage keeps the step that was running.
                _state.value = _state.value.copy(running = false, interrumpida = true, error = t.localizedMessage)
            }
        }
    }

    /**
     * coroutineScope ties the async children to this call. correr returns only after all of them
     * finish, and one failing cancels the others and surfaces here.
     */
    private suspend fun correr() = coroutineScope {
        val cfg = repo.cargarConfig()
        val link = enlaceLocal(getApplication())
        // etapa publishes the finished step's results together with the next stage name, so stage
        // always names the step now in progress.
        etapa(DiagStage.PING) { copy(localLink = link) }

        val pingOk = PingHelper.disponible()
        // internet is a map keyed by target. Its "gateway" entry is split out into pingGateway,
        // and the remaining entries go to pings.
        val (internet, apps) = diagnosticoPings(this, link.gatewayIpv4, cfg, cfg.appReachabilityTargets, pingOk)
        etapa(DiagStage.MTU) {
            copy(pingGateway = internet["gateway"], pings = internet - "gateway", appReach = apps, pingDisponible = pingOk)
        }

        // The two DNS lookups, the HTTP HEAD and the MTU discovery run concurrently. All four are
        // awaited before the trace stage is published.
        val dnsLocal = async { dnsLocalDef(cfg) }
        val dnsCf = async { dnsCfDef(cfg) }
        val http = async { HttpHelper.head(Servidor.url(cfg.httpTargetUrl)) }
        val mtu = async { MtuHelper.discover(cfg.mtuTargetInternet) }
        etapa(DiagStage.TRACE) {
            copy(dnsLocal = dnsLocal.await(), dnsCloudflare = dnsCf.await(), httpSpeedtest = http.await(), mtu = mtu.await())
        }

        val hops = TracerouteHelper.trace(cfg.mtuTargetInternet)
        etapa(DiagStage.TIER2) { copy(traceroute = hops, ejecutandoTier2 = hayCliente) }

        // Tier 2 runs only for a client with ok set and an id_servicio. Otherwise, or when the
        // request fails, tier2 stays null.
        val idServicio = _state.value.cliente?.takeIf { it.ok }?.id_servicio
        val tier2 = idServicio?.let { repo.tier2(it).getOrNull() }
        etapa(DiagStage.SPEEDTEST) { copy(tier2 = tier2, ejecutandoTier2 = false) }

        val base = "https://${cfg.speedtestHost}/"
        // The load job starts before the speedtest and runs alongside it. bufferbloat then
        // compares the idle ping to speedtestHost from the ping stage with the result returned by
        // this job.
        val carga = async { speedLoadJob(pingOk, cfg, this@DiagViewModel) }
        val st = SpeedtestHelper.run(Servidor.url(base + "download.php"), Servidor.url(base + "upload.php"), cfg, SpeedProgressReporter(this@DiagViewModel))
        val bufferbloat = bufferbloat(internet[cfg.speedtestHost], carga.await(), cfg)
        etapa(DiagStage.LAN_SCAN) { copy(speedtest = st, speedtestProgress = null, bufferbloat = bufferbloat) }

        // LAN scan runs only when a gateway IPv4 is known. As the last step it writes the state
        // directly, and DONE is set by iniciarDiagnostico after correr returns.
        val lan = link.gatewayIpv4?.let { LanScanHelper.scanSubnet(it) }
        _state.value = _state.value.copy(lanScan = lan)
    }

    private inline fun etapa(siguiente: DiagStage, cambio: DiagUiState.() -> DiagUiState) {
        // The change is applied to the latest value and stage is overwritten afterwards, so a
        // cambio cannot set stage itself.
        _state.value = _state.value.cambio().copy(stage = siguiente)
    }

    /** Grado por cuánto sube el RTT al host del speedtest durante la carga. */
    private fun bufferbloat(reposo: PingResult?, carga: PingResult, cfg: DiagConfig): BufferbloatResult? {
        // Returns null if either average is missing. Example: idle 20, loaded 65 gives delta 45,
        // which takes the first grade whose limit is not exceeded, or F above the D limit.
        val delta = (carga.avgMs ?: return null) - (reposo?.avgMs ?: return null)
        val grado = when {
            delta <= cfg.bufferbloatGradoAMaxMs -> "A"
            delta <= cfg.bufferbloatGradoBMaxMs -> "B"
            delta <= cfg.bufferbloatGradoCMaxMs -> "C"
            delta <= cfg.bufferbloatGradoDMaxMs -> "D"
            else -> "F"
        }
        return BufferbloatResult(grado, delta, carga.avgMs, reposo?.avgMs)
    }

    internal suspend fun dnsLocalDef(cfg: DiagConfig): DnsResult = DnsHelper.lookup(cfg.speedtestHost)

    internal suspend fun dnsCfDef(cfg: DiagConfig): DnsResult = DnsHelper.lookup(cfg.dnsCloudflareHost)

    /**
     * Sonda TCP en lugar del ping ICMP: al puerto HTTPS, o al del servidor configurado
     * (Servidor) cuando apunta a otro.
     */
    internal suspend fun tcpFallback(host: String, count: Int): PingResult {
        // The port is taken from the URL Servidor.url builds for the host. URL.port is -1 when no
        // port is explicit, which falls back to 443.
        val puerto = URL(Servidor.url("https://$host/")).port.takeIf { it > 0 } ?: 443
        return PingHelper.tcpCheck(host, puerto, count)
    }

    /**
     * The job reference stays set, so the handler still sees it as current and sets cancelado.
     */
    fun cancel() { job?.cancel() }

    fun reset() {
        // job is cleared right after cancel, before the coroutine's handler runs, so that run does
        // not set cancelado.
        job?.cancel()
        job = null
        val s = _state.value
        // Unlike a new run, this also drops clientePorTrabajo.
        _state.value = DiagUiState(ipDetectada = s.ipDetectada, ipFueraRed = s.ipFueraRed, cliente = s.cliente)
    }
}

/** Enlace activo del teléfono: WiFi, datos móviles, Ethernet u otro. */
private fun enlaceLocal(ctx: Context): LocalLinkInfo {
    val cm = ctx.getSystemService(ConnectivityManager::class.java)
    // No ConnectivityManager or no active network gives Other with a message and no addresses.
    val red = cm?.activeNetwork ?: return LocalLinkInfo.Other(msg = "Sin red activa")
    val caps = cm.getNetworkCapabilities(red)
    val props = cm.getLinkProperties(red)
    // First IPv4 address of the link; IPv6 addresses are skipped.
    val ip = props?.linkAddresses?.map { it.address }?.filterIsInstance<Inet4Address>()?.firstOrNull()?.hostAddress
    // Gateway of the first default route whose gateway is IPv4.
    val gw = props?.routes?.firstOrNull { it.isDefaultRoute && it.gateway is Inet4Address }?.gateway?.hostAddress
    // Transports are checked in the order Wi-Fi, cellular, Ethernet. A network reporting more than
    // one is classified by the first match.
    return when {
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> {
            @Suppress("DEPRECATION")
            val w = ctx.applicationContext.getSystemService(WifiManager::class.java)?.connectionInfo
            // Quotes around the SSID are trimmed.
            LocalLinkInfo.Wifi(ip, gw, w?.ssid?.trim('"'), w?.bssid, w?.rssi, w?.linkSpeed, w?.frequency, null, null)
        }
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> LocalLinkInfo.Mobile(ip, gw, null, null, null)
        caps?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true -> LocalLinkInfo.Ethernet(ip, gw, null)
        else -> LocalLinkInfo.Other(ip, gw, "Red sin identificar")
    }
}
