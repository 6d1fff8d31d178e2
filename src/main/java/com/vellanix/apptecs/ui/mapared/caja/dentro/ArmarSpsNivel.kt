package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Nivel del splitter. */
private val armarSpsNivel: (EDSplitter) -> Int = { it.nivel }
