package com.vellanix.apptecs.data.antena

/** Fallo de autenticación SSH (credenciales denegadas). */
class SshAuthException(message: String) : Exception(message)
