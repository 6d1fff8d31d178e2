/*
 * Sets up the radio side of the tests and an in-memory key store. AntenasEnPrueba reads its seed
 * data from the AppEnPrueba backend, so it must run after that rule's before(). It builds one
 * tower per sector, starts both devices, publishes their ports through the CpeDireccion property
 * and leaves the shadow ConnectivityManager with a single connected Wi-Fi network. LlaveroAndroid
 * registers a java.security provider whose key store and AES generator share one static map, so a
 * key made by the generator is found by the key store under its alias.
 */
package com.vellanix.apptecs

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.security.keystore.KeyGenParameterSpec
import com.vellanix.apptecs.data.antena.CpeDireccion
import cpe.Mikrotik
import cpe.Torre
import cpe.Ubiquiti
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Las antenas del cliente para las pruebas: el aire con las torres del catálogo del backend, una
 * Ubiquiti (SSH) enganchada al primer sector y una MikroTik (API RouterOS) al último, ambas en
 * 127.0.0.1 con las credenciales del backend; `apptecs.cpe` apunta a ellas y el teléfono tiene
 * un Wi-Fi (sombra de ConnectivityManager) por el que se llega. Pone también el AndroidKeyStore.
 */
class AntenasEnPrueba(private val app: AppEnPrueba) : ExternalResource() {
    lateinit var ubiquiti: Ubiquiti
    lateinit var mikrotik: Mikrotik
    /**
     * After before() this is the only network the shadow ConnectivityManager reports, and its
     * transport is Wi-Fi.
     */
    lateinit var wifi: Network

    override fun before() {
        // Installed first so that any key-store lookup during setup finds the AndroidKeyStore
        // provider; calling it again does nothing.
        LlaveroAndroid.instalar()
        val b = app.backend
        // The one Wi-Fi key given to every tower and to both devices; the cast throws if the seed
        // has no string under "psk".
        val psk = b.antenaSemilla["psk"] as String
        // cred takes only the first entry of a credential list in the seed, so each device gets
        // exactly one user and password pair.
        @Suppress("UNCHECKED_CAST")
        fun cred(k: String) = (b.antenaSemilla[k] as List<Map<String, String>>).first()
        // Towers follow catalogue order and the signal drops 6 dB per position: the first sector
        // gets -55, the second -61, the third -67. The frequency is read as a Double and truncated
        // to Int.
        val torres = b.sectores.mapIndexed { i, s ->
            Torre(s["ap_mac"] as String, s["ssid"] as String, s["ap_nombre"] as String,
                (s["frecuencia"] as Double).toInt(), -55 - 6 * i, psk)
        }
        // The Ubiquiti joins the first tower's SSID and the MikroTik joins the last. With a single
        // sector, both join the same tower.
        ubiquiti = Ubiquiti(cred("creds_ubnt")["usuario"]!!, cred("creds_ubnt")["clave"]!!, torres, "CLI-501", torres.first().ssid, psk)
        mikrotik = Mikrotik(cred("creds")["usuario"]!!, cred("creds")["clave"]!!, torres, torres.last().ssid, psk)
        System.setProperty(CpeDireccion.PROPIEDAD, "127.0.0.1:22=${ubiquiti.puerto},8728=${mikrotik.puerto}")
        val cm = shadowOf(app.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Clears Robolectric's default networks so that the Wi-Fi added next is the only one the
        // app can use.
        cm.clearAllNetworks()
        wifi = ShadowNetwork.newInstance(100)
        cm.addNetwork(wifi, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        cm.setNetworkCapabilities(wifi, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    override fun after() {
        // The property is cleared before the devices close, so a later test without this rule does
        // not inherit their ports.
        System.clearProperty(CpeDireccion.PROPIEDAD)
        ubiquiti.close(); mikrotik.close()
    }
}

/**
 * Stand-in del AndroidKeyStore, que Robolectric no tiene: proveedor java.security con un almacén
 * de llaves en memoria y un generador AES que guarda la llave con el alias de su
 * KeyGenParameterSpec. EncryptedSharedPreferences (MasterKey y Tink) corre encima tal cual.
 */
class LlaveroAndroid : Provider("AndroidKeyStore", "1.0", "AndroidKeyStore de pruebas") {
    /**
     * Services are mapped to class names, which the security framework instantiates by reflection.
     */
    init {
        put("KeyStore.AndroidKeyStore", Almacen::class.java.name)
        put("KeyGenerator.AES", Generador::class.java.name)
    }

    /**
     * Keeps only secret-key entries, all in the shared companion map. Load and store do nothing,
     * so load(null) succeeds. Certificate entries and raw-byte keys are rejected, and certificate
     * queries answer null or false.
     */
    class Almacen : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = llaves[alias]
        override fun engineContainsAlias(alias: String) = alias in llaves
        override fun engineIsKeyEntry(alias: String) = alias in llaves
        override fun engineDeleteEntry(alias: String) { llaves.remove(alias) }
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(llaves.keys.toList())
        override fun engineSize() = llaves.size
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { llaves[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
    }

    /**
     * Requires init with a KeyGenParameterSpec. The other init forms throw, and any other spec
     * type fails the cast.
     */
    class Generador : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("Falta KeyGenParameterSpec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("Falta KeyGenParameterSpec")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineGenerateKey(): SecretKey {
            val s = spec!!
            // The spec gives the size in bits, so 256 yields 32 random bytes.
            val bytes = ByteArray(s.keySize / 8).also { SecureRandom().nextBytes(it) }
            // Storing the key under the spec's alias is what lets Almacen return it later.
            return SecretKeySpec(bytes, "AES").also { llaves[s.keystoreAlias] = it }
        }
    }

    companion object {
        /**
         * Static and never cleared here, so keys made in one test stay visible to later tests in
         * the same JVM.
         */
        private val llaves: MutableMap<String, Key> = ConcurrentHashMap()
        /**
         * Security.addProvider adds the provider last in preference order, but lookups that name
         * "AndroidKeyStore" still reach it.
         */
        fun instalar() { if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(LlaveroAndroid()) }
    }
}
