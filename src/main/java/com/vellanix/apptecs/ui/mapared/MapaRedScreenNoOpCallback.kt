package com.vellanix.apptecs.ui.mapared

/** Callback que no hace nada. */
internal object MapaRedScreenNoOpCallback : (Int, String) -> Unit {
    /**
     * Both arguments are ignored, so any event sent here is dropped.
     */
    override operator fun invoke(id: Int, value: String) {
    }
}
