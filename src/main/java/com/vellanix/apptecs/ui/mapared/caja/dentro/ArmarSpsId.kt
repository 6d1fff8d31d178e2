package com.vellanix.apptecs.ui.mapared.caja.dentro

/** id del splitter. */
private val armarSpsId: (EDSplitter) -> Int = { it.id }
