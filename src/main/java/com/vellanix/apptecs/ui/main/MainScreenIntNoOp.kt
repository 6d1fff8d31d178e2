/*
 * Shared lambda that takes an Int, ignores it and returns Unit.
 */
package com.vellanix.apptecs.ui.main

internal val MainScreenIntNoOp: (Int) -> Unit = {}
