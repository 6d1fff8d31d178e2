/*
 * Wraps a PrestamosViewModel so that calling it makes that view model refresh.
 */
package com.vellanix.apptecs.ui.perfil

import com.vellanix.apptecs.ui.main.tabs.PrestamosViewModel

@kotlin.jvm.JvmInline
internal value class MisEquiposRefreshAction(private val viewModel: PrestamosViewModel) {
  operator fun invoke() {
    viewModel.refresh()
  }
}
