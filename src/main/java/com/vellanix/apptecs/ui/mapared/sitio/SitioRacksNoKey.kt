package com.vellanix.apptecs.ui.mapared.sitio

/**
 * Key function that ignores its item and always returns null.
 */
private object SitioRacksNoKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? {
        return null
    }
}
