/*
 * Adds one square, rounded grid cell per evidence to a lazy grid, loading each cell's image from
 * its URL and handing the tapped evidence to onOpen.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.dto.RadarEvidenciaDto
import com.vellanix.apptecs.ui.components.absUrl

internal class EvidenciasGridContent(
    private val evidencias: List<RadarEvidenciaDto>,
    private val onOpen: (RadarEvidenciaDto) -> Unit,
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        scope.items(
            items = evidencias,
        ) { dto ->
            val url = dto.url
            val hasUrl = !url.isNullOrBlank()
            // Remembering the lambda keyed on onOpen and dto keeps the same click handler across
            // recompositions until either value changes.
            val onClick = remember(onOpen, dto) {
                { onOpen(dto) }
            }
            // Cells whose URL is null or blank still fill a square slot with the surface-variant
            // background, but they cannot be clicked and show no image.
            Box(
                Modifier
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = hasUrl, onClick = onClick),
            ) {
                // The check is repeated on url itself so the compiler smart-casts it to non-null
                // before it is passed to absUrl.
                if (!url.isNullOrBlank()) {
                    AsyncImage(
                        model = absUrl(url),
                        contentDescription = dto.label,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
        }
    }
}
