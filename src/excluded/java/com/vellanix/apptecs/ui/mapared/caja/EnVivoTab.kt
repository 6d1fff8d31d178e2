package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.ui.graphics.Color

// Data types and colour palette used by the live-tab UI.
data class EnVivoImpresora(
    val areaCaja: String,      // p.ej. "CAJA", "CAFETERIA - CAFE"
    val ip: String,
    val estado: EstadoImpresora,
)

/**
 * mensaje may be null, so readers must handle a level with no text.
 */
data class EstadoImpresora(val nivel: NivelVerd, val mensaje: String?)
enum class NivelVerd { VERDE, AMBAR, ROJO, GRIS, SORPRESA }

data class IncidenteCaja(
    val idmrs: Int,
    val area: String,
    val comentario: String,
    val severidad: Int,
    val registradoDesde: String?,
)

private val Teal = Color(0xFF246B83)
private val TealD = Color(0xFF12455A)
/**
 * Public, unlike the other colours here, so code outside this file can use it; the same holds for
 * AmbarTxt, RojoTxt and TextoGris.
 */
val VerdeD = Color(0xFF3D6A1A)
private val VerdePunto = Color(0xFF5C9B2B)
val AmbarTxt = Color(0xFF8A5A00)
private val AmbarPunto = Color(0xFFCC8400)
private val Rojo = Color(0xFFC62828)
val RojoTxt = Color(0xFFA01F1F)
private val Texto = Color(0xFF1B1F23)
val TextoGris = Color(0xFF40484C)
private val TextoSuave = Color(0xFF5B6570)

private val CVerde = Color(0xFF12B76A)
private val CAmbar = Color(0xFFF59E0B)
private val CRojo = Color(0xFFE53E3E)
private val CAzul = Color(0xFF0EA5E9)
private val CGris = Color(0xFF98A6AD)
