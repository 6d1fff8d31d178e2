/*
 * Wraps a PerfilViewModel so that calling it makes that view model refresh.
 */
package com.vellanix.apptecs.ui.perfil

import com.vellanix.apptecs.ui.main.tabs.PerfilViewModel

@kotlin.jvm.JvmInline
internal value class MiTelefonoRefreshAction(private val viewModel: PerfilViewModel) {
  operator fun invoke() {
    viewModel.refresh()
  }
}
