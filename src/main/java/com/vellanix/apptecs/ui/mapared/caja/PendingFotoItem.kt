/*
 * Draws one lazy grid cell for a queued photo action, picked by index from the list given at
 * construction. The cell shows the action's first stored file as a square, cropped image, with a
 * caption below it that tells an upload still waiting apart from one that failed for good.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.local.PendingActionEntity
import java.io.File

internal class PendingFotoItem(
    private val items: List<PendingActionEntity>
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // filePaths holds paths joined by "|", and only the first is shown, so "a.jpg|b.jpg" shows
        // a.jpg; a null filePaths gives the image a null model.
        val foto = item.filePaths?.split("|")?.firstOrNull()

        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AsyncImage(
                model = foto?.let { File(it) },
                contentDescription = "Foto pendiente de enviar",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .background(Borde),
                contentScale = ContentScale.Crop
            )

            // Distintos por esperar (Teal) vs fallo permanente (Rojo).
            val permanente = item.nextAttemptAt == Long.MAX_VALUE
            // A permanent failure is marked by nextAttemptAt equal to Long.MAX_VALUE. Its caption
            // drops the "[permanente] " tag, so lastError "[permanente] 413" reads "No se pudo
            // enviar: 413", and a null lastError leaves only the leading text.
            Text(
                text = if (permanente) {
                    "No se pudo enviar: " + (item.lastError ?: "").removePrefix("[permanente] ")
                } else "Pendiente de enviar",
                modifier = Modifier.padding(8.dp),
                color = if (permanente) Rojo else Teal,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
