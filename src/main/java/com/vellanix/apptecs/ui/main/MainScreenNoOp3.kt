/*
 * Parameterless lambda that does nothing when invoked and returns Unit.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp3: () -> Unit = {}
