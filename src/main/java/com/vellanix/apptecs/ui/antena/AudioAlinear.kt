package com.vellanix.apptecs.ui.antena

/**
 * Frases que se dicen en voz alta mientras se alinea la antena. `raw` es la clave del clip
 * (`alinear_*`), `frase` lo que se dice y `texto` la versión corta, si la hay.
 */
enum class AudioAlinear(val raw: String, val frase: String, val texto: String?) {
    /**
     * raw is the clip key, so changing it breaks the audio lookup. Renaming a constant leaves it
     * intact.
     */
    INICIO("alinear_inicio", "Gira la antena despacio hacia un lado.", "Gira la antena despacio"),
    SUBE("alinear_sube", "Va subiendo, sigue.", "Va subiendo, sigue"),
    BAJO("alinear_bajo", "Baj\u00f3. Te pasaste, regresa despacio.", "Te pasaste, regresa despacio"),
    MAXIMO("alinear_maximo", "Aqu\u00ed est\u00e1 lo mejor. Apri\u00e9tala.", "Aqu\u00ed est\u00e1 lo mejor"),
    CASI("alinear_casi", "Ya casi, mu\u00e9vela poquito.", "Ya casi, mu\u00e9vela poquito"),
    PERDIO("alinear_perdio", "Se perdi\u00f3 la se\u00f1al. Revisa el cable o regresa a donde estaba.", "Se perdi\u00f3 la se\u00f1al"),
    /**
     * BUENA and BAJA have no short texto (null), so callers must handle a missing text.
     */
    BUENA("alinear_buena", "Buena se\u00f1al, ya qued\u00f3.", null),
    BAJA("alinear_baja", "Se\u00f1al baja, revisa que apunte a la torre.", null);
}
