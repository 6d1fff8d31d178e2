package com.vellanix.apptecs.ui.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.vellanix.apptecs.data.auth.TokenStore

/** Pantalla de arranque: decide entre la app (con sesión) y el login. */
@Composable
fun SplashScreen(onListo: (haySesion: Boolean) -> Unit) {
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        onListo(TokenStore(context).hasSession())
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Apptecs", style = MaterialTheme.typography.headlineMedium)
        CircularProgressIndicator()
    }
}
