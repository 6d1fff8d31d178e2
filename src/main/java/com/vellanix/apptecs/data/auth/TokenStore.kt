/*
 * Keeps the session in the private "sesion" preferences. Every getter reads the stored value on
 * each call, so separate instances always agree.
 */
package com.vellanix.apptecs.data.auth

import android.content.Context

/**
 * Sesión del técnico: token Bearer, id y nombre, en preferencias privadas de la app.
 * (Robolectric no tiene AndroidKeyStore, por eso no se cifran.)
 */
class TokenStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * JvmName stops this getter from clashing with getToken() on the JVM.
     */
    val token: String? @JvmName("token") get() = prefs.getString(KEY_TOKEN, null)
    /**
     * 0, which is the default when the key is absent, and any negative id both read as null.
     */
    val idUsuario: Int? get() = prefs.getInt(KEY_ID, 0).takeIf { it > 0 }
    val nombre: String? get() = prefs.getString(KEY_NOMBRE, null)

    fun getToken(): String? = token

    fun hasSession(): Boolean = !token.isNullOrEmpty()

    fun saveSession(token: String, idUsuario: Int, nombre: String?) {
        prefs.edit().putString(KEY_TOKEN, token).putInt(KEY_ID, idUsuario)
            .putString(KEY_NOMBRE, nombre).commit()
    }

    /**
     * Removes every key in this preferences file, after which hasSession returns false.
     */
    fun clear() {
        prefs.edit().clear().commit()
    }

    private companion object {
        const val PREFS = "sesion"
        const val KEY_TOKEN = "token"
        const val KEY_ID = "id_usuario"
        const val KEY_NOMBRE = "nombre"
    }
}
