/*
 * Holds two fixed button-label composables as shared singleton lambdas; both take a RowScope
 * receiver, so they fit row-based content slots such as a button's.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Suppress("unused")
internal object ComposableSingletonsPorDentroTabKt {

	@JvmField
	val lambda_1: @Composable RowScope.() -> Unit = {
		Text("Reintentar", color = Color.White)
	}

	@JvmField
	val lambda_2: @Composable RowScope.() -> Unit = {
		Text("Verlos en vivo", color = Color(0xFF12455A), fontWeight = FontWeight.Bold)
	}
}
