package com.vellanix.apptecs.ui.main.tabs

/** Lambdas vacías usadas como valores por defecto en InicioScreen. */
private object InicioScreenIntNoOp1 : (Int) -> Unit {

    /**
     * Ignores its Int argument and has no effect when called.
     */
    override fun invoke(p1: Int) {}
}
