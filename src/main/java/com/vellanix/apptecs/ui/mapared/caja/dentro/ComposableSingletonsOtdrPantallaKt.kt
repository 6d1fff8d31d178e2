/*
 * Holds fixed text and icon composables for the OTDR map screen as shared singleton lambdas, so
 * each slot reuses one instance instead of a new lambda per call.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Suppress("unused")
internal object ComposableSingletonsOtdrPantallaKt {

	@JvmField
	val lambda_1: @Composable () -> Unit = {
		Text("OTDR · ubicar en el mapa", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
	}

	/**
	 * The content description is what screen readers announce for the back arrow.
	 */
	@JvmField
	val lambda_2: @Composable () -> Unit = {
		Icon(
			imageVector = Icons.AutoMirrored.Filled.ArrowBack,
			contentDescription = "Atrás"
		)
	}

	@JvmField
	val lambda_3: @Composable () -> Unit = {
		Text("metros del OTDR", maxLines = 1)
	}

	/**
	 * The RowScope receiver suits row-based slots such as a button's content.
	 */
	@JvmField
	val lambda_4: @Composable RowScope.() -> Unit = {
		Text("Copiar")
	}
}
