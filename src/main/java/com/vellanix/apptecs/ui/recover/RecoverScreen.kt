package com.vellanix.apptecs.ui.recover

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

/** Recuperar contraseña en tres pasos (usuario → código de WhatsApp → contraseña nueva). */
@Composable
fun RecoverScreen(onSalir: () -> Unit, vm: RecoverViewModel = viewModel()) {
    val s by vm.state.collectAsStateWithLifecycle()
    val atras = {
        if (s.step == RecoverStep.EnterCode || s.step == RecoverStep.SetPassword) vm.back() else onSalir()
    }
    BackHandler(onBack = atras)

    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Recuperar contraseña") },
            navigationIcon = {
                IconButton(onClick = atras) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Atrás") }
            }
        )
    }) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            s.info?.let { Text(it) }
            when (s.step) {
                RecoverStep.RequestUser -> {
                    OutlinedTextField(s.user, vm::onUserChange, label = { Text("Usuario") },
                        singleLine = true, modifier = Modifier.fillMaxWidth())
                    Button(vm::submitUser, enabled = !s.loading, modifier = Modifier.fillMaxWidth()) {
                        Text("Enviar código")
                    }
                }
                RecoverStep.EnterCode -> {
                    OutlinedTextField(s.codigo, vm::onCodigoChange, label = { Text("Código de 6 dígitos") },
                        singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth())
                    Button(vm::submitCodigo, enabled = !s.loading, modifier = Modifier.fillMaxWidth()) {
                        Text("Verificar")
                    }
                    TextButton(vm::reenviarCodigo, enabled = !s.loading) { Text("Reenviar código") }
                }
                RecoverStep.SetPassword -> {
                    OutlinedTextField(s.newPass, vm::onNewPassChange, label = { Text("Contraseña nueva") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(s.confirmPass, vm::onConfirmPassChange, label = { Text("Confirmar contraseña") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth())
                    Button(vm::submitSet, enabled = !s.loading && s.newPass == s.confirmPass,
                        modifier = Modifier.fillMaxWidth()) {
                        Text("Guardar contraseña")
                    }
                }
                RecoverStep.Done -> {
                    Button(onSalir, modifier = Modifier.fillMaxWidth()) { Text("Iniciar sesión") }
                }
            }
            s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
