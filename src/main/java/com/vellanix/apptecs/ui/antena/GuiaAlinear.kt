package com.vellanix.apptecs.ui.antena

/**
 * Decide qué guía sonora emitir durante el alineado con la antena.
 *
 * Recibe UNA lectura (dBm + si está sonando) por muestreo y lleva el "máximo
 * local" que logró. Guías:
 *  - "sube": subió ≥2 dB respecto al último "sube" → sigues en la dirección buena.
 *  - "bajo": cayó ≥3 dB desde el máximo, 2 tomas → se pasó. Una vez.
 *  - "casi": tras haber bajado, vuelve a acercarse (1..2 dB) → está cerca; una vez.
 *  - "maximo": siguió cerca ~2 s tras la bajada → se quedó (mantener).
 *  - "perdio": ~3 s sin lectura.
 *  - "buena"/"baja": al terminar, evalúa la mejor observada.
 *
 * Speaker-safe: lectura() retorna UNA guía por vez y solo con el speaker libre.
 * reiniciar() borra el estado del alineado.
 */
class GuiaAlinear {
    private var max: Int? = null                 // mejor RSSI visto (referencia local)
    private var bajoSeguidas = 0                 // tomas seguidas con caída ≥3 dB desde max
    private var huboBajada = false               // ya pasó "bajo" desde el último máximo
    private var bajoDado = false
    private var casiDado = false
    private var cercaDesdeMs: Long? = null       // desde qué momento quedó cerca (≤1 dB tras bajada)
    /**
     * Half of Long.MIN_VALUE so that ahoraMs minus it cannot overflow, and the first guide is
     * never blocked by the 3 s spacing.
     */
    private var ultimoAudioMs = Long.MIN_VALUE / 2
    private var ultimoSonandoMs = Long.MIN_VALUE / 2
    private var perdioDado = false
    private var sinLecturaDesdeMs: Long? = null
    private var refSube: Int? = null // dBm al último "sube"; no felicitar por el mismo avance
    private var ultimoSubeMs = Long.MIN_VALUE / 2 // último "sube", para dar espacio entre felicitaciones

    /** Procesa una lectura por muestreo; devuelve la guía a reproducir o null. */
    fun lectura(ahoraMs: Long, dbm: Int?, sonando: Boolean): AudioAlinear? {
        if (sonando) ultimoSonandoMs = ahoraMs
        if (dbm == null) {
            // The 3 s window starts at the first reading with no dBm.
            val desde = sinLecturaDesdeMs ?: ahoraMs.also { sinLecturaDesdeMs = it }
            // Solo una vez y tras 3 s seguidos sin lectura.
            if (!perdioDado && ahoraMs - desde >= 3000L) {
                perdioDado = true
                ultimoAudioMs = ahoraMs  // anti-pisotón/cooldown
                return AudioAlinear.PERDIO
            }
            return null
        }
        sinLecturaDesdeMs = null
        // A valid reading re-arms "perdio" for a later gap.
        perdioDado = false
        val m = max
        if (m == null) {
            max = dbm
            refSube = dbm
            return null
        }       // primera lectura: fija las referencias
        if (dbm > m) max = dbm
        // Never null here, because max was set above or on the first reading. With max -60 and dbm
        // -64, drop is 4.
        val drop = max!! - dbm                     // ≥0; cuánto bajó vs el mejor visto
        // "bajo" necesita 2 tomas seguidas pasadas el umbral (filtra el
        // rebote de un solo muestreo).
        bajoSeguidas = if (drop >= 3) bajoSeguidas + 1 else 0
        val cerca = huboBajada && drop <= 1
        cercaDesdeMs = if (cerca) (cercaDesdeMs ?: ahoraMs) else null

        val candidato: AudioAlinear? = when {
            // Felicitación por SUBIDA real (respecto al último "sube"), espaciada
            // con margen para no sonar cada segundo. Va primero y gana.
            (dbm - (refSube ?: dbm)) >= 2 && ahoraMs - ultimoSubeMs >= 6000L -> AudioAlinear.SUBE
            bajoSeguidas >= 2 && !bajoDado -> AudioAlinear.BAJO
            cercaDesdeMs?.let { ahoraMs - it >= 2000L } == true -> AudioAlinear.MAXIMO
            huboBajada && drop in 1..2 && !casiDado -> AudioAlinear.CASI
            else -> null
        }
        // Marcar la bajada ANTES de filtrar por el speaker.
        if (bajoSeguidas >= 2) huboBajada = true       // confirmó la bajada

        if (candidato == null) return null
        // Calla si está sonando algo o si sonó hace menos de 3 s.
        // En ese caso NO se consume el candidato: se reevalúa en el siguiente muestreo.
        if (sonando) return null
        // Spacing counts from whichever is later, the last guide given here or the last reading
        // with sonando true.
        if (ahoraMs - maxOf(ultimoAudioMs, ultimoSonandoMs) < 3000L) return null
        ultimoAudioMs = ahoraMs
        when (candidato) {
            AudioAlinear.BAJO -> bajoDado = true
            AudioAlinear.CASI -> casiDado = true
            // A real rise starts a new cycle against the new reference, so "bajo" and "casi" can
            // be given again.
            AudioAlinear.SUBE -> { refSube = dbm; ultimoSubeMs = ahoraMs; huboBajada = false; bajoDado = false; casiDado = false; bajoSeguidas = 0 }
            // Clearing cercaDesdeMs keeps "maximo" from repeating on the next readings.
            AudioAlinear.MAXIMO -> { huboBajada = false; bajoDado = false; casiDado = false; cercaDesdeMs = null; refSube = dbm }
            else -> {}
        }
        return candidato
    }

    /**
     * Evalúa la mejor lectura al terminar. Con nivel esperado: "buena" si quedó
     * a ≤3 dB de él, "baja" si quedó a más de 8 dB; sin esperado usa umbrales
     * absolutos.
     */
    fun alTerminar(dbm: Int?, esperada: Int?): AudioAlinear? {
        if (dbm == null) return null
        return when {
            // With esperada -60, -63 gives BUENA and -69 gives BAJA. Anything from -64 to -68
            // gives no guide.
            esperada != null && dbm >= esperada - 3 -> AudioAlinear.BUENA
            esperada != null && dbm < esperada - 8 -> AudioAlinear.BAJA
            // sin nivel esperado: umbrales absolutos
            esperada == null && dbm >= -65 -> AudioAlinear.BUENA
            esperada == null && dbm <= -75 -> AudioAlinear.BAJA
            else -> null
        }
    }

    fun reiniciar() {
        // The spacing timestamps and the no-reading state survive a restart.
        max = null; refSube = null; bajoSeguidas = 0; huboBajada = false; bajoDado = false; casiDado = false; cercaDesdeMs = null
    }
}
