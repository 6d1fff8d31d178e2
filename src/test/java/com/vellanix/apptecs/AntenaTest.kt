/*
 * Exercises the antenna mode the way the screen uses it, against an in-process backend and
 * simulated antennas. Before each test, a session is saved and the repository catalog is
 * refreshed. Each test then reaches a CPE through the socket factory of the Wi-Fi network that
 * `AntenaNetwork.wifi` returns: SSH for Ubiquiti, the RouterOS API for Mikrotik. Events and
 * surveys are checked on the backend's recorded lists.
 */
package com.vellanix.apptecs

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.vellanix.apptecs.data.antena.AntenaNetwork
import com.vellanix.apptecs.data.antena.AntenaRepository
import com.vellanix.apptecs.data.antena.MikrotikCpe
import com.vellanix.apptecs.data.antena.RosTrapException
import com.vellanix.apptecs.data.antena.SshAuthException
import com.vellanix.apptecs.data.antena.SshCliente
import com.vellanix.apptecs.data.antena.UbiquitiCpe
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Modo Antena: el repositorio y los drivers como los usa la pantalla, contra el backend y las antenas de prueba. */
@RunWith(AndroidJUnit4::class)
class AntenaTest {
    private val app = AppEnPrueba()
    private val antenas = AntenasEnPrueba(app)
    /**
     * `app` is the outer rule, so its setup runs before that of `antenas` and its teardown runs
     * after it.
     */
    @get:Rule val reglas: RuleChain = RuleChain.outerRule(app).around(antenas)
    private lateinit var repo: AntenaRepository

    /**
     * The tests call `repo.store.cred()!!`, so `refrescar` must succeed here. A false result fails
     * the setup itself.
     */
    @Before fun catalogo() = runBlocking {
        app.guardarSesion("jperez", "campo2024")
        repo = AntenaRepository(app.app)
        assertTrue(repo.refrescar())
    }

    /**
     * The default key is read when the function is called, from the first Ubiquiti credential.
     * Passing a key such as "mala" replaces it.
     */
    private suspend fun ubiquiti(clave: String = repo.store.cred()!!.credsUbnt.first().clave): UbiquitiCpe {
        val red = AntenaNetwork.wifi(app.app)
        assertEquals(antenas.wifi, red.network)
        return UbiquitiCpe(SshCliente.conectar(red.socketFactory, AntenaNetwork.IPS_UBNT[1], 22, "ubnt", clave))
    }

    @Test fun ubiquitiSeLeeYCambiaDeSsid() = runBlocking {
        val psk = repo.store.cred()!!.psk
        ubiquiti().use { cpe ->
            val info = cpe.info()
            assertEquals("CLI-501" to "VLX-NORTE-1", info.identity to info.ssid)
            assertEquals(6, info.airOs)
            val enlace = cpe.enlace(info)
            assertEquals("Enganchada" to -55, enlace.estadoHumano to enlace.signal)
            // After the event is sent, the backend must hold exactly one event. It carries the
            // action and the technician id that the backend adds from the session.
            repo.evento("alineacion", "ok", 501, 0, AntenaRepository.CpeRef(info.mac, info.board, info.version),
                JSONObject().put("senal", enlace.signal), "alineó la antena hacia ${enlace.ssid}")
            assertEquals("alineacion" to 7, app.backend.eventos.single().let { it["accion"] to it["id_tecnico"] })
            val salud = cpe.salud(info)
            assertEquals("10.20.0.1", salud.gateway)
            assertEquals(0, salud.pingInternet!!.perdidaPct)

            // The SSID change is checked live first. It only has to appear in the "flash" file
            // after `confirmar`.
            val cambio = cpe.aplicarSsidConRegreso(info, "VLX-NORTE-2", psk)
            assertEquals("VLX-NORTE-1", cambio.ssidAntes)
            assertEquals("VLX-NORTE-2", cpe.info().ssid)
            assertEquals("VLX-NORTE-2" to -61, cpe.enlace(info).let { it.ssid to it.signal })
            cpe.confirmar(cambio)
            assertTrue("wireless.1.ssid=VLX-NORTE-2" in antenas.ubiquiti.archivos.getValue("flash"))
        }
        // This runs after `use` has closed the CPE. A bound-socket count above zero shows that the
        // SSH traffic went through the Wi-Fi network.
        assertTrue(shadowOf(antenas.wifi).boundSocketCount() > 0)
    }

    @Test fun ubiquitiConClaveMalaNoEntra() = runBlocking<Unit> {
        // `assertThrows` takes a plain lambda, so the suspend call needs its own `runBlocking`.
        assertThrows(SshAuthException::class.java) { runBlocking { ubiquiti("mala") } }
    }

    @Test fun mikrotikSeLeePorRouterOs() = runBlocking {
        val api = AntenaNetwork.conectar(AntenaNetwork.wifi(app.app).socketFactory, AntenaNetwork.IP_PLANTILLA)
        // A failed login is raised as `RosTrapException` with the antenna's text. The same `api`
        // is then logged in with the stored credentials.
        val e = assertThrows(RosTrapException::class.java) { runBlocking { api.login("admin", "mala") } }
        assertEquals("invalid user name or password (6)", e.message)
        repo.store.cred()!!.creds.first().let { api.login(it.usuario, it.clave) }
        MikrotikCpe(api).use { cpe ->
            val info = cpe.info()
            assertEquals(listOf("CPE-Mikrotik", "RBSXTsq5acD", "wlan1", "VLX-CENTRO"), listOf(info.identity, info.board, info.wlanName, info.ssid))
            val enlace = cpe.enlace(info)
            assertEquals(listOf("connected-to-ess", "AP-CENTRO", -67), listOf(enlace.status, enlace.radioName, enlace.signal))
            assertEquals(5745, cpe.vivo.value?.freqMhz)

            // La antena rechaza la clave corta: el driver deshace lo hecho y sube el !trap.
            val trap = assertThrows(RosTrapException::class.java) { runBlocking { cpe.aplicarSsidConRegreso(info, "VLX-NORTE-1", "corta") } }
            assertEquals("value of wpa2-pre-shared-key must be between 8 and 64 characters", trap.message)
            assertEquals("VLX-CENTRO", cpe.info().ssid)
            // An empty job list shows that no script was left running after the rollback.
            assertEquals(emptyList<Any>(), api.print("/system/script/job"))
        }
    }

    @Test fun surveyListaLasTorresYSeEnvia() = runBlocking {
        val parciales = mutableListOf<Int>()
        // The callback gets the partial list on each pass. Two passes of 3 networks give [3, 3].
        val redes = ubiquiti().use { cpe -> cpe.escanear(cpe.info()) { parciales += it.size } }
        assertEquals(listOf("VLX-NORTE-1", "VLX-NORTE-2", "VLX-CENTRO"), redes.map { it.ssid })
        assertEquals(listOf(3, 3), parciales)

        repo.survey(19.4381, -99.1309, 6, 501, "NanoStation M5", 16.0, redes.map {
            AntenaRepository.PuntoSurvey(it.ssid, it.mac, it.radioName, it.frecuencia, it.canal, it.signal!!, it.snr, it.noiseFloor, null)
        })
        // The backend links each survey point to a sector, giving one sector id per network in
        // order.
        assertEquals(listOf(11, 12, 21), app.backend.surveys.single()["sectores"])
        // La señal de su sector, leída en el survey, queda como la actual del servicio.
        val servicio = repo.refrescarServicio(501)!!
        assertEquals(11 to -55, servicio.sector_actual!!.id_sector to servicio.sector_actual!!.signal_dbm)
    }
}
