/*
 * Shows a full-width offline-queue banner driven by two counts observed from PendingRepository and
 * a boolean from Etapa1Flag. Visibility, tone, icon and text are all recomputed from those three
 * values on each recomposition. The failure look (red, error icon) is used only when failed items
 * remain and none are pending. The flag picks between two wordings for the same counts. Tapping
 * and the trailing arrow exist only when onClick is given.
 */
package com.vellanix.apptecs.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.data.sync.PendingRepository

/**
 * Banner global de cola offline.
 *
 * Solo aparece cuando hay items pendientes o fallidos (count > 0). Si se
 * pasa `onClick`, el banner es tocable y muestra una flecha.
 *
 * Color: **ámbar** (`#CC8400`) mientras hay pendientes. Si solo quedan
 * fallidos (sin pendientes) tira a rojo `#C62828`.
 */
@Composable
fun PendingBanner(
    onClick: (() -> Unit)? = null,
) {
    // The repository is remembered with context as its key, so a new one is built only when the
    // context changes, not on every recomposition.
    val context = LocalContext.current
    // Repository local: el banner solo observa conteos.
    val repo = remember(context) { PendingRepository(context) }
    // Both counts start at 0, so the banner stays hidden until the flows emit. Collection follows
    // the lifecycle and pauses while the owner is below STARTED.
    val pending by repo.observePendingCount().collectAsStateWithLifecycle(initialValue = 0)
    val failed by repo.observeFailedCount().collectAsStateWithLifecycle(initialValue = 0)

    // Copy casero, solo si el flag de Etapa 1 está activo.
    val nuevo by Etapa1Flag
        .estado(context).collectAsStateWithLifecycle()

    // Shown when either count is positive, and animated in and out as the counts cross zero.
    AnimatedVisibility(visible = pending > 0 || failed > 0) {
        // For example, pending 0 and failed 2 gives red, while pending 1 and failed 2 stays amber
        // because pending items still exist.
        val tone = if (failed > 0 && pending == 0) Color(0xFFC62828) else Color(0xFFCC8400)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(tone)
                .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = if (failed > 0 && pending == 0) Icons.Filled.Error else Icons.Filled.CloudUpload,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = Color.White,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (nuevo) {
                    // Casero, sin siglas, no promete fecha exacta.
                    val total = pending + failed
                    // Counts pending and failed together. For example, pending 2 and failed 1
                    // gives "3 cosas por enviar · 1 necesita tu ayuda". The "señal" suffix is used
                    // only when nothing has failed.
                    buildString {
                        append(if (total == 1) "1 cosa por enviar" else "$total cosas por enviar")
                        if (failed > 0) append(
                            if (failed == 1) " · 1 necesita tu ayuda" else " · $failed necesitan tu ayuda"
                        ) else append(" · se mandan solas al tener señal")
                    }
                } else buildString {
                    // Each part appears only when its count is positive. For example, pending 3
                    // and failed 0 gives "3 acciones pendientes · esperando red", and pending 0
                    // and failed 2 gives only "2 fallidas".
                    if (pending > 0) append(
                        if (pending == 1) "1 acción pendiente" else "$pending acciones pendientes"
                    )
                    // The separator is added only when both parts are present, so a single part
                    // never gets a dangling "·".
                    if (pending > 0 && failed > 0) append(" · ")
                    if (failed > 0) append(if (failed == 1) "1 fallida" else "$failed fallidas")
                    if (pending > 0 && failed == 0) append(" · esperando red")
                },
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
            )
            // The arrow follows the same condition as the clickable modifier, so it appears only
            // when the banner can be tapped.
            if (onClick != null) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
