/*
 * Parameterless shared lambda with an empty body; calling it does nothing.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp8: () -> Unit = {}
