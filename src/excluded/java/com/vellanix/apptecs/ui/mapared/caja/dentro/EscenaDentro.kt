package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Claves encendidas por la selección. */
internal fun encendidos(a: Acomodo, sel: SelDentro?): Set<Int>? = when (sel) {
    // Null means no selection, which is not the same as an empty set.
    null -> null
    is SelDentro.DeCable -> setOf(sel.id)
    is SelDentro.DeSplitter -> {
        // The offset keeps splitter 5 (key 1000005) apart from cable key 5.
        val clave = Dim.CLAVE_SPLITTER + sel.id
        val s = HashSet<Int>().apply { add(clave) }
        // Todas las claves de las rutas que pasan por el splitter.
        for (ruta in a.rutas) if (clave in ruta.claves) s.addAll(ruta.claves.asList())
        s
    }
}
