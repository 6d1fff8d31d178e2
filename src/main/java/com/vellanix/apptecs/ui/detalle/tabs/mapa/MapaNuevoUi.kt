package com.vellanix.apptecs.ui.detalle.tabs.mapa

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.OpenWith
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.TouchApp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.ui.components.StatusTone
import com.vellanix.apptecs.ui.components.alturaBarraSistema

// =====================================================================
// Piezas de UI del mapa: tiras, barras, hoja de ubicación y marcadores.
// =====================================================================

/**
 * Label corto de una caja cercana: código y puertos libres,
 * p. ej. "CTO-03 · 8 libres" (o "1 libre").
 */
fun textoCajaCercana(n: MapaNapCercanaDto): String {
    // Only a count of exactly 1 takes the singular. Zero reads "0 libres".
    return "${codigoCaja(n)} · ${n.disp} ${if (n.disp == 1) "libre" else "libres"}"
}

/** Label compacto: código y libres/puertos, p. ej. "13-3 2/4". */
fun textoCajaPasos(n: MapaNapCercanaDto): String {
    // Free and total ports are printed as given, with no check that disp ≤ ptos.
    return "${codigoCaja(n)} ${n.disp}/${n.ptos}"
}

/**
 * Mejor etiqueta para identificar una caja cercana: su codigo corto
 * ("13-3", "CTO-03"); si no hay, fallback a "N{id}".
 */
fun codigoCaja(n: MapaNapCercanaDto): String =
    n.nap_code?.takeIf { it.isNotBlank() } ?: "N${n.id}"

/**
 * Texto corto de la regla de las cajas cercanas, para la tira del mapa
 * (modo normal, sin ruta). `null` si no hay regla o su texto está vacío.
 */
fun textoReglaCajas(m: MapaResponse): String? =
    m.naps_regla?.texto?.takeIf { it.isNotBlank() }

/**
 * Color de la caja cercana según su "rol":
 *   - CTO actual del servicio (pon_real == true) → ámbar
 *   - Cualquier otra caja → azul verdoso (color por defecto)
 *
 * Solo se pinta como "CTO actual" si la regla es de tipo "olt".
 */
fun colorCajaCercana(m: MapaResponse, n: MapaNapCercanaDto): Int {
    // Both conditions must hold. A null pon_real counts as false, and tipo must equal "olt"
    // exactly, since the comparison is case-sensitive.
    val esCtoActual = m.naps_regla?.tipo == "olt" && n.pon_real == true
    // The colours are ARGB literals with full alpha. They exceed Int's range as literals, so
    // toInt() is needed, and the result is a negative Int holding the same bits.
    return if (esCtoActual) 0xFFD97706.toInt() else 0xFF246B83.toInt()
}

/**
 * PIEZA: barra superior del dibujado de ruta: una instrucción y un botón
 * para salir del modo.
 */
@Composable
fun TiraDibujarRuta(
    onSalir: () -> Unit,
    modifier: Modifier = Modifier,
    texto: String = "Arrastra la fibra con un dedo para doblarla. Con dos dedos mueves el mapa.",
) {
    Surface(
        modifier = modifier.padding(8.dp),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.primary,
        contentColor = MaterialTheme.colorScheme.onPrimary,
        shadowElevation = 4.dp,
    ) {
        Row(
            modifier = Modifier.padding(start = 14.dp, top = 4.dp, bottom = 4.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.TouchApp, null, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(10.dp))
            // The weight lets the text take the leftover width and wrap, so the close button is
            // never pushed off the bar.
            Text(texto,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = onSalir) {
                Icon(Icons.Filled.Close, "Salir del modo dibujar ruta",
                    tint = MaterialTheme.colorScheme.onPrimary)
            }
        }
    }
}

/**
 * PIEZA: barra inferior del dibujado de ruta — deshacer último punto,
 * borrar todo y guardar la ruta.
 */
@Composable
fun BarraGuardarRuta(
    puntos: Int,
    metros: Double?,
    guardando: Boolean,
    puedeGuardar: Boolean,
    onDeshacer: () -> Unit,
    onGuardar: () -> Unit,
    modifier: Modifier = Modifier,
    onBorrar: () -> Unit = {},
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        tonalElevation = 3.dp,
        shadowElevation = 6.dp,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                OutlinedButton(
                    onClick = onDeshacer,
                    enabled = puntos > 0 && !guardando,
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                ) {
                    Text("Deshacer", maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                OutlinedButton(
                    onClick = onBorrar,
                    enabled = puntos > 0 && !guardando,
                    modifier = Modifier
                        .weight(1f)
                        .height(52.dp),
                    shape = RoundedCornerShape(16.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                ) {
                    Text("Borrar todo", maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Button(
                    onClick = onGuardar,
                    enabled = puedeGuardar && !guardando,
                    modifier = Modifier
                        .weight(1f)
                        .height(56.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = StatusTone.OK.color,
                        contentColor = Color.White,
                    ),
                ) {
                    // A null length shows "—". The format uses the device's default locale, so
                    // 12.34 may render as "12.3 m" or "12,3 m".
                    val metrosStr = metros?.let { "%.1f m".format(it) } ?: "—"
                    if (guardando) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.width(8.dp))
                        Text("Guardando…", maxLines = 1, overflow = TextOverflow.Ellipsis)
                    } else {
                        Icon(Icons.Filled.Save, null, modifier = Modifier.size(20.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("Guardar · $metrosStr",
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}

/**
 * PIEZA: tira inferior del modo normal (sin ruta) — resumen de la torre,
 * regla de las cajas cercanas y los botones de acción (ubicación de la casa,
 * corregir ruta y menú de cajas cercanas).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TiraMapaNormal(
    mapa: MapaResponse,
    onCorregirUbicacion: () -> Unit,
    onDibujarRuta: () -> Unit,
    onPickNap: (MapaNapCercanaDto) -> Unit,
    modifier: Modifier = Modifier,
    soloVer: Boolean = false,
) {
    // The menu's open state lives in remember, so it resets to closed whenever this strip leaves
    // composition.
    var menuAbierto by androidx.compose.runtime.remember { mutableStateOf(false) }
    // A null list is treated as empty, which hides the nearby-boxes button entirely.
    val niveles = mapa.naps_cercanas ?: emptyList()
    Card(
        modifier = modifier.padding(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Column(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth(),
        ) {
            // Resumen de la torre, si lo hay, en color info para que destaque.
            val torre = resumenTorre(mapa)
            if (torre != null) {
                Text(
                    text = torre,
                    style = MaterialTheme.typography.labelMedium,
                    color = StatusTone.INFO.color,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
            }

            // Contexto de la regla de las cajas cercanas, en tono tenue.
            textoReglaCajas(mapa)?.let { regla ->
                Text(
                    text = regla,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(6.dp))
            }

            // Aviso del modo solo ver.
            if (soloVer) {
                Text(
                    text = "Podrás cambiarlo al llegar",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
            }

            // Acciones en una fila envuelta (FlowRow): si no entran de
            // corrido en el ancho, se acomodan en otra fila en vez de
            // salirse de la pantalla.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Corregir la ubicación de la casa (oculto en modo solo ver).
                if (!soloVer) {
                    Button(onClick = onCorregirUbicacion,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    ) { Text("📍 Ubicación de la casa") }
                }

                // This button shows only when the service already has a box and the view is not
                // read-only.
                if (mapa.nap != null && !soloVer) {
                    // Solo si ya hay caja asignada.
                    OutlinedButton(onClick = onDibujarRuta,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                    ) { Text("✏ Corregir ruta de fibra") }
                }

                // Menú de cajas cercanas
                if (niveles.isNotEmpty()) {
                    Box {
                        OutlinedButton(
                            onClick = { menuAbierto = true },
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
                        ) { Text("Cajas cercanas (${niveles.size}) ▾") }
                        DropdownMenu(
                            expanded = menuAbierto,
                            onDismissRequest = { menuAbierto = false },
                        ) {
                            // Each item closes the menu before handing the chosen box to
                            // onPickNap.
                            niveles.forEach { n ->
                                DropdownMenuItem(
                                    text = {
                                        Text(textoCajaCercana(n),
                                            color = Color(colorCajaCercana(mapa, n)))
                                    },
                                    onClick = {
                                        menuAbierto = false
                                        onPickNap(n)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hoja de "Corregir ubicación de la casa": el técnico elige cómo ubicarla —
 * usar su ubicación GPS actual o moverla a mano en el mapa. Mientras está
 * [ocupado], las opciones quedan deshabilitadas.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HojaCorregirUbicacion(
    ocupado: Boolean,
    onEstoyEnCasa: () -> Unit,
    onMoverla: () -> Unit,
    onCerrar: () -> Unit,
) {
    // Skipping the partially expanded state makes the sheet open fully in one step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // La hoja se dibuja sin insets: la altura de la barra del sistema se suma
    // como padding inferior para que las opciones no queden tapadas.
    val barraSistema = alturaBarraSistema()
    ModalBottomSheet(
        onDismissRequest = onCerrar,
        sheetState = sheetState,
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp + barraSistema.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = "¿Dónde está la casa?",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Both options share the same enabled flag, so neither can start while the other
            // action is running.
            OpcionUbicacion(
                icono = Icons.Filled.MyLocation,
                titulo = "Estoy en la casa",
                subtitulo = "Usa mi ubicación de ahora",
                habilitada = !ocupado,
                onClick = onEstoyEnCasa,
            )
            OpcionUbicacion(
                icono = Icons.Filled.OpenWith,
                titulo = "Moverla en el mapa",
                subtitulo = "Arrastra el mapa hasta dejarla en su lugar",
                habilitada = !ocupado,
                onClick = onMoverla,
            )
        }
    }
}

/** Fila-botón grande de la hoja [HojaCorregirUbicacion]. */
@Composable
private fun OpcionUbicacion(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    habilitada: Boolean,
    onClick: () -> Unit,
) {
    // When disabled, the card only stops taking clicks. Its colours and border stay the same.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = habilitada, onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
        border = BorderStroke(
            1.dp,
            MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
        ),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(26.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            Spacer(Modifier.width(14.dp))
            Column {
                Text(text = titulo, style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold)
                Text(text = subtitulo, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Dibuja un marcador: círculo del color dado con anillo blanco y, debajo, una
 * etiqueta (pastilla del mismo color con borde blanco y texto blanco centrado).
 * Devuelve el drawable y el ancla vertical relativa (el centro del círculo)
 * para ubicarlo en el mapa.
 */
fun marcadorConNombre(texto: String, colorInt: Int, ctx: Context, density: Float, textoDp: Float = 12f): Pair<Drawable, Float> {
    // This value is used as the circle's diameter: the discs are drawn with radius radioPx / 2. At
    // density 2 it is 32 px, so the dot is 32 px across.
    val radioPx = 16f * density
    val anilloPx = 2f * density   // anillo blanco que lo separa del mapa

    val textoPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFFFFFF.toInt()     // texto siempre blanco
        textSize = textoDp * density
        isFakeBoldText = true
    }
    // Etiqueta con padding de 8dp horizontal y 4dp vertical.
    val textoAncho = textoPaint.measureText(texto) + 8f * density * 2
    // The label height is the text size plus 4dp above and below. At density 2 with textoDp 12,
    // that is 24 + 16 = 40 px.
    val textoAlto = textoPaint.textSize + 4f * density * 2

    // The bitmap is as wide as the wider of the label and the circle. The 2 extra px make up for
    // toInt() truncating fractional pixels.
    val bitW = (maxOf(textoAncho, radioPx).toInt() + 2)
    // The height stacks the circle, the ring gap and the label. At density 2 with textoDp 12, that
    // is 32 + 4 + 40 = 76, plus 2 px of slack, giving 78.
    val bitH = (radioPx + anilloPx + textoAlto).toInt() + 2
    val bmp = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bmp)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // círculo = base blanca con el color adentro (queda un anillo blanco).
    val cx = bitW / 2f
    // The circle's centre sits half a diameter plus 1 px down, so the white disc starts 1 px below
    // the bitmap's top edge instead of being clipped by it.
    val cy = radioPx / 2f + 1f
    // The white disc must be drawn before the coloured one. The coloured disc is smaller by
    // anilloPx, so only a white ring of that width stays visible.
    paint.color = 0xFFFFFFFF.toInt(); canvas.drawCircle(cx, cy, radioPx / 2f, paint)
    paint.color = colorInt; canvas.drawCircle(cx, cy, radioPx / 2f - anilloPx, paint)

    // pastilla del color con borde blanco de 1.5dp, debajo del círculo.
    val textoTop = radioPx + anilloPx + 1f
    val textoRef = RectF(cx - textoAncho / 2f, textoTop, cx + textoAncho / 2f, textoTop + textoAlto)
    // The white rounded rect is grown by borde on every side and drawn before the coloured pill.
    // The coloured pill then covers all of it except a 1.5dp white rim.
    paint.color = 0xFFFFFFFF.toInt()
    val borde = 1.5f * density
    val textoBorde = RectF(textoRef.left - borde, textoRef.top - borde,
        textoRef.right + borde, textoRef.bottom + borde)
    // A corner radius of half the height makes both ends fully round, which gives the pill shape.
    // The larger border rect reuses the same radius.
    val rr = textoAlto / 2f
    canvas.drawRoundRect(textoBorde, rr, rr, paint)
    paint.color = colorInt
    canvas.drawRoundRect(textoRef, rr, rr, paint)

    // baseline para centrar el texto verticalmente en la pastilla.
    val textoBaseline = textoRef.centerY() - (textoPaint.descent() + textoPaint.ascent()) / 2f
    // Centre alignment makes cx the text's horizontal middle. It is set after measureText, which
    // does not depend on alignment.
    textoPaint.textAlign = Paint.Align.CENTER
    canvas.drawText(texto, cx, textoBaseline, textoPaint)

    val d = BitmapDrawable(ctx.resources, bmp)
    // The bounds are set to the bitmap size in pixels, so the drawable has a size even if the map
    // never sets bounds itself.
    d.setBounds(0, 0, bitW, bitH)
    // The anchor is the circle's centre as a fraction of the bitmap height, so the map point sits
    // on the dot, not on the label. With density 2 and a 12dp label, cy is 17 and bitH is 78,
    // giving about 0.22.
    return d to (cy / bitH)
}
