@file:JvmName("UrlUtilsKt")

package com.vellanix.apptecs.ui.components

/** Convierte una ruta de archivo relativa a URL absoluta; respeta URLs http(s) y file: existentes. */
fun absUrl(path: String): String {
    // Anything starting with "http" passes unchanged, including https.
    if (path.startsWith("http") || path.startsWith("file:")) return path
    val base = "https://servidor.example/".trimEnd('/')
    // Trimming the base and adding a slash here gives exactly one slash at the join.
    val p = if (path.startsWith("/")) path else "/$path"
    return "$base$p"
}
