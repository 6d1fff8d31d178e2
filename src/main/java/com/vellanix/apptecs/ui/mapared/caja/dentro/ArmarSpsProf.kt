package com.vellanix.apptecs.ui.mapared.caja.dentro

/** Profundidad del splitter. */
private fun armarSpsProf(d: EDatos): (EDSplitter) -> Int = { Acomodo.armarProf(d, it) }
