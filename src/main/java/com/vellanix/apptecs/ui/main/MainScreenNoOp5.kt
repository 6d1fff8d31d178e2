/*
 * Parameterless lambda with an empty body, returning Unit on each call.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenNoOp5: () -> Unit = {}
