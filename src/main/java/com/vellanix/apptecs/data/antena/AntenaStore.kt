/*
 * Caches antenna data on the device: catalog and per-ID service JSON go as plain files under
 * filesDir/antena, and credentials go into encrypted shared preferences with an expiry time.
 * Writers store raw JSON as given, while readers parse it with Moshi and return null instead of
 * throwing when data is missing or bad. Credentials need non-empty creds and psk both when saved
 * and when read.
 */
package com.vellanix.apptecs.data.antena

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.squareup.moshi.Moshi
import java.io.File
import java.io.IOException

class AntenaStore(context: Context) {

    private val ctx = context.applicationContext
    /**
     * Created at construction so the write methods can assume the directory exists.
     */
    private val dir = File(ctx.filesDir, "antena").also { it.mkdirs() }
    private val moshi = Moshi.Builder().build()

    /**
     * Lazy, so the master key and encrypted prefs file are only set up on first credential access,
     * not when the store is built.
     */
    private val prefs: SharedPreferences by lazy {
        val master = MasterKey.Builder(ctx)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        EncryptedSharedPreferences.create(
            ctx, "antena_secure_prefs", master,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    // --- Catálogo ---

    private val catalogoFile get() = File(dir, "catalogo.json")

    @Throws(IOException::class)
    fun guardarCatalogo(json: String) {
        // Written to a temporary file first, so the catalog is replaced by a rename rather than
        // overwritten in place.
        val tmp = File(dir, "catalogo.json.tmp")
        tmp.writeText(json)
        tmp.renameTo(catalogoFile)
    }

    fun catalogo(): AntenaCatalogoDto? = runCatching {
        catalogoFile.takeIf { it.exists() }?.let {
            moshi.adapter(AntenaCatalogoDto::class.java).fromJson(it.readText())
        }
    }.getOrNull()

    /**
     * Modification time in epoch milliseconds, or null when no catalog has been saved.
     */
    fun catalogoFecha(): Long? = catalogoFile.takeIf { it.exists() }?.lastModified()

    // --- Servicio por ID ---

    private fun servicioFile(id: Int) = File(dir, "servicio_$id.json")

    @Throws(IOException::class)
    fun guardarServicio(id: Int, json: String) {
        servicioFile(id).writeText(json)
        // Limpiar archivos >30 días
        val limite = System.currentTimeMillis() - 30L * 86_400_000
        // The file just written has a fresh timestamp, so only older service files go; this
        // cleanup runs only when a service is saved.
        dir.listFiles { f -> f.name.startsWith("servicio_") && f.lastModified() < limite }
            ?.forEach { it.delete() }
    }

    fun servicio(id: Int): AntenaServicioDto? = runCatching {
        servicioFile(id).takeIf { it.exists() }?.let {
            moshi.adapter(AntenaServicioDto::class.java).fromJson(it.readText())
        }
    }.getOrNull()

    // --- Credenciales con vencimiento (EncryptedSharedPreferences) ---

    fun guardarCred(dto: AntenaCredDto) {
        val creds = dto.creds ?: emptyList()
        val psk = dto.psk ?: ""
        if (creds.isEmpty() || psk.isEmpty()) return
        // A missing validity defaults to 7 days and is clamped, so 45 becomes 30.
        val dias = (dto.vigencia_dias ?: 7).coerceIn(1, 30)
        // AntenaCredDto no tiene psk_activa_en_red (nadie la lee): se guarda tal cual.
        val marcada = dto
        prefs.edit()
            .putString("cred", moshi.adapter(AntenaCredDto::class.java).toJson(marcada))
            .putLong("vence", System.currentTimeMillis() + dias * 86_400_000L)
            .apply()
    }

    data class Credenciales(
        val creds: List<AntenaCredItemDto>,
        val psk: String,
        val vence: Long,
        val credsUbnt: List<AntenaCredItemDto> = emptyList(),
        val plantillasUbnt: Map<String, String> = emptyMap(),
    )

    /** Devuelve las credenciales si aún no vencieron, o null. */
    fun cred(): Credenciales? {
        val vence = prefs.getLong("vence", 0)
        /**
         * An expiry that was never saved reads as 0, so it counts as expired.
         */
        if (vence < System.currentTimeMillis()) return null
        val json = prefs.getString("cred", null) ?: return null
        val dto = runCatching {
            moshi.adapter(AntenaCredDto::class.java).fromJson(json)
        }.getOrNull() ?: return null
        val creds = dto.creds ?: emptyList()
        val psk = dto.psk ?: ""
        if (creds.isEmpty() || psk.isEmpty()) return null
        return Credenciales(creds, psk, vence, dto.creds_ubnt ?: emptyList(),
            dto.plantillas_ubnt ?: emptyMap())
    }

    fun limpiar() {
        // Wrapped because opening the encrypted prefs can throw; the files are deleted either way.
        runCatching { prefs.edit().clear().apply() }
        dir.listFiles()?.forEach { it.delete() }
    }

    companion object
}
