package com.vellanix.apptecs.ui.antena

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * Reproduce las guías del alineado: audio grabado de res/raw (fallback TTS en
 * es-MX si falta el recurso o falla el reproductor) por el canal de MEDIA.
 *
 * El caller debe invocar liberarAlTerminar() al salir de la antena: si está
 * sonando, deja terminar la frase y libera al acabar; si no, libera ya.
 */
class VozAlinear(private val ctx: Context) {
    private var player: MediaPlayer? = null
    private var tts: TextToSpeech? = null
    private var ttsListo = false
    private var pendiente: String? = null
    @Volatile private var hablando = false
    private var liberar = false

    fun tocar(a: AudioAlinear, forzar: Boolean = false) {
        // Once release has been requested, nothing new is played.
        if (liberar) return
        // "Primera en ganar": si ya suena algo, no pisarlo por otro disparador.
        // Solo forzar corta lo que esté sonando.
        if (hablando && !forzar) return
        detener()
        // getIdentifier returns 0 when no raw resource has that name, so TTS is used.
        val resId = ctx.resources.getIdentifier(a.raw, "raw", ctx.packageName)
        if (resId != 0) {
            val ok = runCatching {
                val attrs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()
                // audioSessionId 0: el sistema genera una sesión nueva.
                val mp = MediaPlayer.create(ctx, resId, attrs, 0) ?: error("sin player")
                mp.setOnCompletionListener {
                    hablando = false
                    runCatching { it.release() }
                    // Only clears the field if it still points to this player.
                    if (player === it) player = null
                    if (liberar) liberarTodo()
                }
                player = mp
                hablando = true
                mp.start()
            }.isSuccess
            // If MediaPlayer fails, the same guide is spoken through TTS.
            if (!ok) { hablando = false; hablar(a.frase) }
        } else hablar(a.frase)
    }

    private fun hablar(frase: String) {
        // Marked busy before TTS finishes starting, so sonando already blocks other guides.
        hablando = true
        val t = tts
        if (t == null) {
            // Only the latest phrase is kept until initialization finishes.
            pendiente = frase
            tts = TextToSpeech(ctx.applicationContext) { st ->
                val tt = tts
                if (st == TextToSpeech.SUCCESS && tt != null) {
                    tt.language = Locale("es", "MX")
                    // Mismo canal de media que el MediaPlayer.
                    tt.setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build(),
                    )
                    tt.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                        override fun onStart(id: String?) {}
                        // These callbacks may run off the main thread, hence @Volatile on
                        // hablando.
                        override fun onDone(id: String?) { hablando = false; if (liberar) liberarTodo() }
                        @Deprecated("")
                        override fun onError(id: String?) { hablando = false; if (liberar) liberarTodo() }
                    })
                    ttsListo = true
                    pendiente?.let { pendiente = null; tt.speak(it, TextToSpeech.QUEUE_FLUSH, null, "alinear") }
                } else hablando = false
            }
        } else if (ttsListo) {
            t.speak(frase, TextToSpeech.QUEUE_FLUSH, null, "alinear")
        } else {
            // TTS is still starting, so this replaces the waiting phrase.
            pendiente = frase
        }
    }

    private fun detener() {
        runCatching { player?.let { it.stop(); it.release() } }; player = null
        runCatching { tts?.stop() }
        hablando = false
    }

    private fun liberarTodo() {
        runCatching { player?.release() }; player = null
        runCatching { tts?.shutdown() }; tts = null
    }

    /** Llamar al salir de la antena: libera ya o al terminar la frase en curso. */
    fun liberarAlTerminar() {
        liberar = true
        // If something is sounding, the completion callbacks do the release.
        if (!hablando) liberarTodo()
        // Si está sonando, la frase se escucha completa y onDone/onCompletion libera.
    }

    /** Si hay una guía sonando. */
    val sonando: Boolean get() = hablando
}
