/*
 * Wraps a PerfilViewModel so that calling it with a phone string passes that string to
 * guardarTelefono.
 */
package com.vellanix.apptecs.ui.perfil

import com.vellanix.apptecs.ui.main.tabs.PerfilViewModel

@kotlin.jvm.JvmInline
internal value class MiTelefonoGuardarAction(private val viewModel: PerfilViewModel) {
  operator fun invoke(tel: String) {
    viewModel.guardarTelefono(tel)
  }
}
